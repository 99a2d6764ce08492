/*
 * An EditText for composing messages that inserts text or image spans at the cursor, deletes
 * backwards, and exports its content with the salutation and signature symbols rewritten as the
 * plain tokens that MessageSend replaces later. init registers an internal TextWatcher on this
 * view. Before each change the watcher records the cursor position and the insert size. When a
 * maximum length is set and is exceeded, it removes the text just inserted, and it passes every
 * event on to an optional TextChangedListener.
 */
package com.jh.freesms.message.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jh.app.util.BaseToast;

/**
 * 编辑框视图
 */
public class ContentEditView extends EditText {
	/**
	 * A value of -1 turns the length check in afterTextChanged off; any value from 0 up turns it
	 * on.
	 */
	private int contentMaxLength = -1;	//输入框最大长度
	
	/**
	 * Regex form of callSymbol; the brackets are escaped because replaceAll would otherwise read
	 * them as a character class.
	 */
	private String callSymbolRep = "\\[称谓\\]";	//称谓标识替换
	/**
	 * These two are set in beforeTextChanged: the selection start before the edit and the number
	 * of characters about to be inserted; afterTextChanged uses them to cut that insertion back
	 * out.
	 */
	private int startPosition;//为保存修改前的起始位置
	private int endPosition;//为保存输入的字符数
	private String signSymbolRep = "\\[署名\\]";	//署名标识替换
	public static String callSymbol = "[称谓]";	//称谓标识
	public static String signSymbol = "[署名]";	//署名标识
	
	private EditText editText;					//输入框
	private TextChangedListener textChangedListener;	//输入框输入监听事件
	
	/**
	 * 
	 * @param contentMaxLength 输入框最大长度
	 */
	public void setContentMaxLength(int contentMaxLength)
    {
        this.contentMaxLength = contentMaxLength;
    }

	/**
	 * 
	 * @param textChangedListener	输入框输入监听事件
	 */
    public void setTextChangedListener(TextChangedListener textChangedListener)
    {
        this.textChangedListener = textChangedListener;
    }

    public ContentEditView(Context context)
	{
		super(context);
		init();
	}

	public ContentEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ContentEditView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	

	/*
	 * 动态获得控件，并增加事件
	 */
	private void init()
	{
		// 获得view视图
		editText = this;
		// 给editText增加事件
		editText.addTextChangedListener(new MTextWatcher());
	}

	/**
	 * 在编辑框光标位置插入文字(图文混排)
	 * 
	 * @param spannableStr
	 *            - 可图文混排的文字
	 */
	public void insertSpanableStr(SpannableString spannableStr)
	{
		if (!TextUtils.isEmpty(spannableStr))
		{
			editText.getText().insert(getCursorPosition(), spannableStr);
		}
	}

	/**
	 * 在编辑框光标位置插入文字
	 * 
	 * @param str
	 */
	public void insertString(String str)
	{
		if(!TextUtils.isEmpty(str))
		{
			// 获得文件数据
			Editable editable = editText.getText();
			// 插入文字
			editable.insert(getCursorPosition(), str);
		}
	}
	
	/**
	 * 删除字符
	 */
	public void delete()
	{
		// 获得文件数据
		Editable editable = editText.getText();
		// 光标位置
		int cursorPosition = getCursorPosition();
		// Nothing is deleted when the cursor is at the start of the text or when the whole text is
		// blank.
		if (cursorPosition > 0 && editable.toString() != null && !TextUtils.isEmpty(editable.toString().trim()))
		{
			// Each placeholder symbol is four characters ending in ']', so when the text before
			// the cursor ends with ']' the last four characters are removed as one unit; otherwise
			// one character is removed.
			if (editable.toString().substring(0, cursorPosition).endsWith("]") && cursorPosition > 3)
			{
				editable.delete(cursorPosition - 4, cursorPosition);
			}
			else
			{
				editable.delete(cursorPosition - 1, cursorPosition);
			}
		}
	}
	
	/**
	 * 获取编辑框的消息
	 * 
	 * @return
	 */
	public String getMessageContent()
	{
		String result = editText.getText().toString();
		if (TextUtils.isEmpty(result))
		{
			result  = "";
		} else {
		    // 将称谓和署名转为String
            result = result.replaceAll(signSymbolRep, "\\[shuming\\]");
            result = result.replaceAll(callSymbolRep, "\\[chengwei\\]");
        }
		return result;
	}
	
	/**
	 * 验证编辑框内容是否为空（包括称谓和署名）
	 * @return 空返回true
	 */
	public boolean checkMessageContentEmpty(){
	    boolean isEmpty = true;
        String result = editText.getText().toString();
        // 若编辑框中不为空
        if (!TextUtils.isEmpty(result.trim()))
        {
            // Placeholders are stripped before the second check, so text holding only salutation
            // and signature symbols and whitespace counts as empty.
            result = result.replaceAll(signSymbolRep, "");
            result = result.replaceAll(callSymbolRep, "");
            if (!TextUtils.isEmpty(result.trim()))
            {
                isEmpty = false;
            }
        }
        return isEmpty;
	}

	/**
	 * 获取光标位置
	 * 
	 * @return
	 */
	public int getCursorPosition()
	{
		int index = editText.getSelectionStart();
		// getSelectionStart gives -1 when there is no selection; clamping it to 0 makes inserts go
		// to the start of the text.
		if (index < 0)
		{
			index = 0;
		}
		return index;
	}
	
	/**
	 * 内部类，用于监听输入事件
	 */
	private class MTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			if(contentMaxLength > -1)
			{
                if (!TextUtils.isEmpty(s) && s.length() > contentMaxLength)
				{
                    BaseToast.getInstance(ContentEditView.this.getContext(), "最大字数不超过2000字").show();

					// Removes the range just inserted. Example: max 10, eight characters with the
					// cursor at 8, and five characters pasted gives startPosition 8, endPosition 5
					// and length 13, so 8..13 is deleted and 8 characters remain. The upper bound
					// is clamped to the text length.
					s.delete(startPosition, Math.min(startPosition + endPosition, s.length()));
				}
			}
			
			if (textChangedListener != null)
			{
				textChangedListener.afterChanged(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
            startPosition = Math.max(Selection.getSelectionStart(s), 0);
            endPosition = after;
			if (textChangedListener != null)
			{
				textChangedListener.beforeChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			if (textChangedListener != null)
			{
				textChangedListener.onChanged(s, start, before, count);
			}
		}
	}
	
	/**
	 * 输入监听事件接口
	 */
	public interface TextChangedListener
	{
		public void beforeChanged(CharSequence s, int start, 
				  int count, int after);
		public void onChanged(CharSequence s, int start, 
				  int before, int count);
		public void afterChanged(Editable s);
	}
}
