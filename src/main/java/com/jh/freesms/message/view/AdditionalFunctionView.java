/*
 * Provides a row of seven image buttons under the message editor and turns each tap into a call on
 * a FunctionClick listener that the host sets with setFunctionClick. Every constructor runs init,
 * which inflates the button layout into this view and registers this view as the click listener of
 * every button. onClick maps the tapped button's id to one listener method. The salutation and
 * signature buttons first build placeholder text from ContentEditView's symbols with an icon drawn
 * over it, so the host can insert it into the editor. Taps made before a listener is set are
 * ignored.
 */
package com.jh.freesms.message.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jh.freesms.activity.R;

public class AdditionalFunctionView extends RelativeLayout implements View.OnClickListener
{
    private Context mContext;

    private LayoutInflater inflater;

    private ImageButton layoutCall;

    private ImageButton layoutSign;

    private ImageButton layoutExpression;

    private ImageButton layoutImage;

    private ImageButton layoutBsuinessCard;

    private ImageButton layoutTemplte;

    private ImageButton layoutTimer;

    /**
     * Receives every button tap; it stays null until setFunctionClick is called, so each onClick
     * branch checks it before use.
     */
    private FunctionClick functionClick;
    

    public void setFunctionClick(FunctionClick functionClick)
    {
        this.functionClick = functionClick;
    }

    public AdditionalFunctionView(Context context)
    {
        super(context);
        init(context);
    }

    public AdditionalFunctionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public AdditionalFunctionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root, so view is this layout itself and the
        // params below are set on this view, not on a child.
        View view = inflater.inflate(R.layout.message_send_additionalfunction, this, true);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // 初始化控件
        layoutCall = (ImageButton) view.findViewById(R.id.msaf_call);
        layoutSign = (ImageButton) view.findViewById(R.id.msaf_sign);
        layoutExpression = (ImageButton) view.findViewById(R.id.msaf_expression);
        layoutImage = (ImageButton) view.findViewById(R.id.msaf_image);
        layoutBsuinessCard = (ImageButton) view.findViewById(R.id.msaf_businesscard);
        layoutTemplte = (ImageButton) view.findViewById(R.id.msaf_template);
        layoutTimer = (ImageButton) view.findViewById(R.id.msaf_timer);

        // All seven buttons share this one listener, and onClick tells them apart by view id.
        layoutCall.setOnClickListener(this);
        layoutSign.setOnClickListener(this);
        layoutExpression.setOnClickListener(this);
        layoutImage.setOnClickListener(this);
        layoutBsuinessCard.setOnClickListener(this);
        layoutTemplte.setOnClickListener(this);
        layoutTimer.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 点击称谓
            case R.id.msaf_call:
                if(functionClick != null){
                    // The span covers the whole placeholder text, so the editor shows the icon
                    // while the text stays the symbol; ContentEditView.getMessageContent later
                    // turns that symbol into a plain token.
                    SpannableString str = createSpanableStr(ContentEditView.callSymbol, R.drawable.message_public_title);
                    // createSpanableStr returns null only when the symbol is empty, and then
                    // nothing is passed on.
                    if (str != null)
                    {
                        functionClick.call(str);
                    }
                }
                
                break;
            // 点击签名
            case R.id.msaf_sign:
                if(functionClick != null){
                    SpannableString str = createSpanableStr(ContentEditView.signSymbol, R.drawable.message_public_sign);
                    if (str != null)
                    {
                        functionClick.sign(str);
                    }
                }
                break;
            // 点击表情
            case R.id.msaf_expression:
                if(functionClick != null){
                    functionClick.expression();
                }
                
                break;
            // 点击图片
            case R.id.msaf_image:
                if(functionClick != null){
                    functionClick.image();
                }
                
                break;
            // 点击商务名片
            case R.id.msaf_businesscard:
                if(functionClick != null){
                    functionClick.businessCard();
                }
                
                break;
            // 点击模板
            case R.id.msaf_template:
                if(functionClick != null){
                    functionClick.template();
                }
                
                break;
            // 点击定时
            case R.id.msaf_timer:
                if(functionClick != null){
                    functionClick.timer();
                }
               
                break;
        }

    }

    /**
     * 生成可图片文字
     * 
     * @param content
     *            文字
     * @param resId
     *            图片资源
     * @return 内容为空时返回null
     */
    private SpannableString createSpanableStr(String content, int resId)
    {
        SpannableString spannableStr = null;
        if (!TextUtils.isEmpty(content))
        {
            spannableStr = new SpannableString(content);
            Drawable drawable = mContext.getResources().getDrawable(resId);
            // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic
            // size; without this the drawable would keep its default empty bounds and draw
            // nothing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // ALIGN_BOTTOM lines up the bottom of the icon with the bottom of the text line rather
            // than with the baseline.
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the placeholder from
            // joining the span.
            spannableStr.setSpan(imageSpan, 0, spannableStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }
    
    /**
     * Callbacks for the seven buttons; only call and sign receive content, which is the
     * icon-backed placeholder built in onClick.
     */
    public interface FunctionClick
    {
        void call(SpannableString content);
        void sign(SpannableString content);
        void expression();
        void image();
        void businessCard();
        void template();
        void timer();
    }
}
