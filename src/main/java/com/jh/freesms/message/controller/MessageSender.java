/*
 * Sends text, image, audio and contact-card messages through an HTTP service and records their
 * state in the local message store. A new message is first saved through ShortMessageOperate. Its
 * insert callback reports the row id to SendController, then either queues an AttachReq on the
 * thread pool (text) or uploads the file and queues an AttachReq carrying the uploaded address.
 * AttachReq serializes one MessageInfoDTO, posts it, marks the stored message as success or fail,
 * and reports back on the main thread. Resends skip the insert and reuse the stored id.
 */
package com.jh.freesms.message.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.db.InsertCallBack;
import com.jh.freesms.message.db.ShortMessageOperate;
import com.jh.freesms.message.dto.MessageContentTypeEnum;
import com.jh.freesms.message.dto.MessageContentTypeEnumSerializer;
import com.jh.freesms.message.dto.MessageInfoDTO;
import com.jh.freesms.message.dto.MessageInfoDTOSerializer;
import com.jh.freesms.message.dto.MessageTypeEnum;
import com.jh.freesms.message.dto.MessageTypeEnumSerializer;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.presenter.MsgLoginPresenter;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.util.GsonUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageSender implements ISender {

	/**
	 * Shared by every AttachReq and SaveCard, so at most ten jobs run at once; further jobs wait
	 * in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(10);
	/**
	 * Bound to the main looper, so SendController callbacks, Toasts and upload starts posted here
	 * run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * With a value of 1, the loop in sendMessage makes a single request; RETRYINTEVAL is the pause
	 * in milliseconds after a failed try.
	 */
	private static final int RETRYTIMES = 1;
	private static final int RETRYINTEVAL = 500;
	private Context context;
	private static Toast toast;

	/**
	 * These are the exact response bodies matched; any other body, or an empty one, counts as
	 * Fail.
	 */
	private static final String SEND_MSG_SUCCESS_FLAG = "100";
	private static final String SEND_MSG_NO_GOLD_FLAG = "102";
	
	private static MessageSender instance;

	private MessageSender(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the context from the first call only; later calls get the same instance whatever
	 * context they pass.
	 */
	public static MessageSender getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageSender.class) {
				if (instance == null) {
					toast = BaseToast.getInstance(
							context,"");
					instance = new MessageSender(context);
				}
			}
		}
		return instance;
	}

	enum ReturnCode {
		Success, Fail, Nogold
	}

	/**
	 * Posts the JSON synchronously and maps the body: "100" to Success, "102" to Nogold, and
	 * anything else, null or empty included, to Fail. In this class it is only called from
	 * AttachReq on the executor.
	 */
	public ReturnCode sendMessageOnce(String allJson) {
		String returnMes1 = HttpClientHelper.request(
				"http://contact.example/AMP.Contact.BP.UserMessageBP.svc/SendMessages", allJson,
				null);
		if (!TextUtils.isEmpty(returnMes1)) {
			if (returnMes1.equals(SEND_MSG_SUCCESS_FLAG)) {
				return ReturnCode.Success;
			} else if (returnMes1.equals(SEND_MSG_NO_GOLD_FLAG)) {
				return ReturnCode.Nogold;
			} else {
				return ReturnCode.Fail;
			}
		} else {
			return ReturnCode.Fail;
		}
	}

	/**
	 * Background job that sends one already stored message and records the outcome. msgId is the
	 * stored id as text; url is the body for text or the uploaded file address for attachments.
	 */
	private class AttachReq implements Runnable {

		private String url;
		private MessageContentTypeEnum type;
		private List<String> receivers;
		private String msgId;
		private List<SignAndNickEntity> entitys;

		public AttachReq(String url, MessageContentTypeEnum type,
				List<String> receivers, String msgId,
				List<SignAndNickEntity> entitys) {
			this.url = url;
			this.type = type;
			this.receivers = receivers;
			this.msgId = msgId;
			this.entitys =entitys;
		}

		@Override
		public void run() {
			// Runs on an executor thread: the database update happens here, while SendController
			// and Toast calls are posted to the main thread.
			final ReturnCode code = requestAttach(url, type, receivers,entitys);
			if (code == ReturnCode.Success) {
				ShortMessageOperate.getInstance(context)
						.updateAppMessageState_success(msgId);

				handler.post(new Runnable() {
					@Override
					public void run() {
						SendController.getInstance().success(receivers, url,
								msgId);
					}
				});
			} else {
				// Every non-success code, Nogold included, marks the stored message failed and
				// reports failure, passing whether it was Nogold.
				ShortMessageOperate.getInstance(FreeSMSApplication.getInstance()).updateAppMessageState_fail(msgId);

				handler.post(new Runnable() {
					@Override
					public void run() {
						SendController.getInstance().failed(receivers, url,
								msgId, code==ReturnCode.Nogold);
					}
				});
				if (code ==ReturnCode.Nogold){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
						}
					});
				
				} else {
					// Only generic failures show the send-failed toast; Nogold gets none.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							BaseToast.getInstance(context, "发送失败")
									.show();
						}
					});
					}

			}
		}

		private ReturnCode requestAttach(String url, MessageContentTypeEnum type,
				List<String> receivers,List<SignAndNickEntity> entitys) {
			MessageInfoDTO message = new MessageInfoDTO();
			message.setContentType(type);
			// The placeholder map is built from receivers and entitys; entitys is null for
			// uploaded attachments.
			message.setPlaceholderList(CardUtil.getDictionaryMap(receivers, entitys));
			message.setContent(url);
			message.setMessageType(MessageTypeEnum.SMS);
			// Null receivers become an empty recipient list in the DTO.
			if (receivers != null) {
				message.setToUsers(receivers);
			} else {

				message.setToUsers(new ArrayList<>());
			}
			return sendMessage(message);
		}

		/**
		 * Wraps the DTO in a one-element list with the logged-in user id and serializes it with
		 * Gson, using custom serializers for both enum types.
		 */
		private ReturnCode sendMessage(final MessageInfoDTO message) {
			MessageInfoDTOSerializer req = new MessageInfoDTOSerializer();
			List<MessageInfoDTO> sendList = new ArrayList<MessageInfoDTO>();
			sendList.add(message);
			HashMap<Type, Object> map = new HashMap<Type, Object>();

			map.put(MessageTypeEnum.class, new MessageTypeEnumSerializer());
			map.put(MessageContentTypeEnum.class,
					new MessageContentTypeEnumSerializer());

			req.setUserId(MsgLoginPresenter.getUserId());
			req.setMs(sendList);
			String allJson = GsonUtil.format(req, map);
			ReturnCode returnCode = ReturnCode.Fail;
			// With RETRYTIMES 1 this is one attempt: Success or Nogold returns at once, while Fail
			// sleeps 500 ms and then returns Fail. An interrupt during the sleep is only printed.
			for (int ii = 0; ii < RETRYTIMES; ii += 1) {
				returnCode = sendMessageOnce(allJson);

				if (returnCode == ReturnCode.Success
						|| returnCode == ReturnCode.Nogold) {
					break;
				}

				try {
					Thread.sleep(RETRYINTEVAL);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			return returnCode;
		}

	}

	/**
	 * Builds the card file off the calling thread. It copies the card into an ExtendsCardBean,
	 * adds the portrait encoded from the thumbnail bytes, writes it as JSON, and sends that file
	 * as a business-card attachment.
	 */
	private class SaveCard implements Runnable {

		private ContactCardBean card;
		private List<String> phones;

		public SaveCard(ContactCardBean card, List<String> receivers) {
			this.card = card;
			// Copies receivers when the job is created, so later changes to the caller's list do
			// not reach the queued job.
			phones = new LinkedList<String>();
			phones.addAll(receivers);
		}

		@Override
		public void run() {
			ExtendsCardBean extendsCard = new ExtendsCardBean();
			extendsCard.copyCardBean(card);
			final String content = CardUtil.encodePotrait(card
					.getHeadthumbByteArray());
			extendsCard.setPotrait(content);
			String fileName = CardUtil.cardToGson(extendsCard);
			sendCard(CardUtil.getAbsolutePath(fileName), phones, null);
		}

	}

	/**
	 * Insert callback for a new text: once the store returns the row id, it informs the caller's
	 * callback and SendController, then queues the network send under that id.
	 */
	private class InsertText implements InsertCallBack {

		private String content;
		private List<String> receivers;
		private InsertCallBack insertCallBack;
		private List<SignAndNickEntity> entitys;

		public InsertText(String content, List<String> receivers,
				InsertCallBack insertCallBack,List<SignAndNickEntity> entitys) {
			this.content = content;
			this.receivers = receivers;
			this.insertCallBack = insertCallBack;
			this.entitys =entitys;
		}

		@Override
		public void insertId(long id) {
			if (insertCallBack != null) {
				insertCallBack.insertId(id);
			}
			SendController.getInstance().insertSuccess(receivers, id, content);
			executor.execute(new AttachReq(content,
					MessageContentTypeEnum.Text, receivers, Long.toString(id),entitys));
		}

	}

	/**
	 * Insert callback for a new attachment: after reporting the row id, it posts the upload to the
	 * main thread.
	 */
	private class InsertAttach implements InsertCallBack {

		private String filePath;
		private List<String> receivers;
		private InsertCallBack insertCallBack;
		private MessageContentTypeEnum type;

		public InsertAttach(String filePath, List<String> receivers,
				InsertCallBack insertCallBack, MessageContentTypeEnum type) {
			this.filePath = filePath;
			this.receivers = receivers;
			this.insertCallBack = insertCallBack;
			this.type = type;
		}

		@Override
		public void insertId(final long id) {
			if (insertCallBack != null) {
				insertCallBack.insertId(id);
			}
			SendController.getInstance().insertSuccess(receivers, id, filePath);

			handler.post(new Runnable() {
				@Override
				public void run() {
					uploadAttach(filePath, receivers, id, type);
				}
			});
		}

	}

	/**
	 * Upload listener bound to one stored message; it ignores progress callbacks.
	 */
	private class UploadFinish implements UploadListener {

		protected long msgId;
		protected List<String> receivers;
		protected MessageContentTypeEnum type;

		public long getMsgId() {
			return msgId;
		}

		public void setMsgId(long msgId) {
			this.msgId = msgId;
		}

		public List<String> getReceivers() {
			return receivers;
		}

		public void setReceivers(List<String> receivers) {
			this.receivers = receivers;
		}

		public MessageContentTypeEnum getType() {
			return type;
		}

		public void setType(MessageContentTypeEnum type) {
			this.type = type;
		}

		public UploadFinish(long msgId, List<String> receivers,
				MessageContentTypeEnum type) {
			this.msgId = msgId;
			this.receivers = receivers;
			this.type = type;
		}

		@Override
		public void setUpAllSize(float uploadedSize) {

		}

		@Override
		public void setUploadedSize(float uploadedSize) {

		}

		/**
		 * The uploaded address, not the local path, becomes the message content, and entitys is
		 * null here.
		 */
		@Override
		public void success(String filePath, String uploadSrc) {
			executor.execute(new AttachReq(uploadSrc, type, receivers, Long
					.toString(msgId),null));
		}

		@Override
		public void failed(String filePath, Exception e) {
			// An upload failure never reaches the server send; it shows the toast and reports
			// failure with no url and Nogold false.
			handler.post(new Runnable() {
				@Override
				public void run() {
					BaseToast.getInstance(context, "发送失败")
							.show();
					SendController.getInstance().failed(receivers, null,
							"" + msgId, false);
				}
			});
		}

	}

	private void uploadAttach(String filePath, List<String> receivers,
			long msgId, MessageContentTypeEnum type) {

		File file = new File(filePath);
		UpLoadService.getInstance().executeUploadTask(filePath, file.getName(),
				new UploadFinish(msgId, receivers, type));
	}

	/**
	 * A resend goes straight to upload under the existing id, which must parse as a long.
	 * Otherwise the attachment is stored first, and InsertAttach uploads it once the row id is
	 * known.
	 */
	private void sendAttach(String filePath, List<String> receivers,
			InsertCallBack insertCallBack, MessageContentTypeEnum type,
			boolean resend, String msgId) {

		if (resend) {
			uploadAttach(filePath, receivers, Long.parseLong(msgId), type);
		} else {
			InsertCallBack callback = new InsertAttach(filePath, receivers,
					insertCallBack, type);
			ShortMessageOperate.getInstance(context).saveAttachMessageToApp(
					filePath, type.getIndex(), receivers, callback);
		}
	}

	private void sendImage(String filePath, List<String> receivers,
			InsertCallBack insertCallBack) {
		sendAttach(filePath, receivers, insertCallBack,
				MessageContentTypeEnum.Picture, false, null);
	}

	private void sendAudio(String filePath, List<String> receivers,
			InsertCallBack insertCallBack) {
		sendAttach(filePath, receivers, insertCallBack,
				MessageContentTypeEnum.Audio, false, null);
	}

	private void sendCard(String filePath, List<String> receivers,
			InsertCallBack insertCallBack) {

		sendAttach(filePath, receivers, insertCallBack,
				MessageContentTypeEnum.BusinessCard, false, null);
	}

	/**
	 * Copies receivers, so the insert and upload callbacks keep their own list.
	 */
	@Override
	public void sendAudio(String filePath, List<String> receivers) {
		List<String> phones = new ArrayList<String>();
		phones.addAll(receivers);
		sendAudio(filePath, phones, null);
	}

	@Override
	public void sendCard(ContactCardBean card, List<String> receivers) {
		// Card building runs on the executor, in line with the interface note that this may take
		// time.
		executor.execute(new SaveCard(card, receivers));
	}

	/**
	 * With resend true, the text is sent at once under theThreadId, which resendMessage fills with
	 * the stored message id. Otherwise it is saved with entitys, and InsertText sends it after the
	 * insert.
	 */
	private void sendText(List<String> addresss, String body, long date,
			long theThreadId, List<Long> ids,List<SignAndNickEntity> entitys,
			InsertCallBack insertCallBack, boolean resend) {
		InsertCallBack callback = new InsertText(body, addresss, insertCallBack,entitys);
		if (resend) {
			executor.execute(new AttachReq(body, MessageContentTypeEnum.Text,
					addresss, "" + theThreadId, entitys));
		} else {
			ShortMessageOperate.getInstance(context).saveTextMessageToApp(body,
					addresss, entitys,
					36, null, callback);
		}
	}

	@Override
	public void resendMessage(Message message, String receiver) {
		List<String> receivers = getList(receiver);
		resendMessage(message, receivers, null);
	}

	@Override
	public void sendImage(String filePath, String receiver) {
		List<String> receivers = getList(receiver);
		sendImage(filePath, receivers, null);
	}

	private LinkedList<String> getList(String receiver) {
		LinkedList<String> receivers = new LinkedList<String>();
		receivers.add(receiver);
		return receivers;
	}

	@Override
	public void sendAudio(String filePath, String receiver) {
		List<String> receivers = getList(receiver);
		sendAudio(filePath, receivers, null);
	}

	@Override
	public void sendCard(ContactCardBean card, String receiver) {
		List<String> receivers = getList(receiver);
		sendCard(card, receivers);
	}

	@Override
	public void sendImage(String filePath, List<String> receivers) {
		List<String> phones = new ArrayList<String>();
		phones.addAll(receivers);
		sendImage(filePath, phones, null);
	}

	/**
	 * Removes repeated phone numbers in place, keeping the first occurrence, and keeps entitys and
	 * receiversName aligned by position with the kept phones. For example, phones [A,B,A] with
	 * entitys [e1,e2,e3] become [A,B] and [e1,e2]. Either side list may be null; items past the
	 * length of addresss are dropped, and every list passed must be modifiable.
	 */
	public static void filterContacts(List<String> addresss,
			List<SignAndNickEntity> entitys,List<String> receiversName) {
		List<String> receiversNames = new ArrayList<String>();
		List<String> phones = new ArrayList<String>();
		HashSet<String> filters = new HashSet<String>();
		Iterator<SignAndNickEntity> iterator = null;
		Iterator<String> nameiterator = null;
		List<SignAndNickEntity> tmpentitys = new ArrayList<SignAndNickEntity>();
		if (entitys != null) {
			iterator = entitys.iterator();
		}
		if (receiversName != null) {
			nameiterator = receiversName.iterator();
		}
		for (String phone : addresss) {
			SignAndNickEntity entity = null;
			String name = null;
			if (iterator != null && iterator.hasNext()) {
				entity = iterator.next();
			}
			if (nameiterator != null && nameiterator.hasNext()) {
				name = nameiterator.next();
			}
			if (!filters.contains(phone)) {
				if (entity != null) {
					tmpentitys.add(entity);
				}
				if (name != null) {
					receiversNames.add(name);
				}
				phones.add(phone);
				filters.add(phone);
			}
		}
		addresss.clear();
		addresss.addAll(phones);
		if (entitys != null) {
			entitys.clear();
			entitys.addAll(tmpentitys);
		}
		if (receiversName != null) {
			receiversName.clear();
			receiversName.addAll(receiversNames);
		}
	}

	/**
	 * Uses the same first-occurrence de-duplication as filterContacts, but into new lists, so the
	 * caller's lists stay unchanged. The id passed on is 0 and resend is false.
	 */
	@Override
	public void sendText(List<String> addresss, CharSequence body, long date,
			List<Long> ids, List<SignAndNickEntity> entitys) {
		List<String> phones = new ArrayList<String>();
		HashSet<String> filters = new HashSet<String>();
		Iterator<SignAndNickEntity> iterator = null;
		List<SignAndNickEntity> tmpentitys = new ArrayList<SignAndNickEntity>();
		if (entitys != null) {
			iterator = entitys.iterator();
		}
		for (String phone : addresss) {
			SignAndNickEntity entity = null;
			if (iterator != null && iterator.hasNext()) {
				entity = iterator.next();
			}
			if (!filters.contains(phone)) {
				if (entity != null) {
					tmpentitys.add(entity);
				}
				phones.add(phone);
				filters.add(phone);
			}
		}
		sendText(phones, body.toString(), date, 0, ids,tmpentitys, null, false);
	}

	@Override
	public void sendText(String phone, String content) {
		List<String> addresses = new LinkedList<String>();
		addresses.add(phone);
		// No entities are given, so the entity list passed on is empty.
		sendText(addresses, content, 0, null, null);
	}

	@Override
	public void resendMessage(Message message, List<String> receivers,
			List<SignAndNickEntity> entitys) {
		// Stamps the stored message with the current time before resending.
		ShortMessageOperate.getInstance(context).resetAppMessageAttribute(
				"" + message.getId(), new Date().getTime(),
				4);

		List<String> phones = new ArrayList<String>();
		List<SignAndNickEntity> tmpentitys = new LinkedList<SignAndNickEntity>();
		if (entitys != null) {
			tmpentitys.addAll(entitys);
		}
		if (receivers != null) {
			phones.addAll(receivers);
		}
		// Picks the route by stored protocol: audio, card and picture re-upload the file at
		// getBody(), while text or protocol 36 resends the body directly. Any other protocol gets
		// only the reset above.
		if (message.getProtocol() == MessageContentTypeEnum.Audio.getIndex()) {
			sendAttach(message.getBody(), phones, null,
					MessageContentTypeEnum.Audio, true, "" + message.getId());
		} else if (message.getProtocol() == MessageContentTypeEnum.BusinessCard
				.getIndex()) {
			sendAttach(message.getBody(), phones, null,
					MessageContentTypeEnum.BusinessCard, true, "" + message.getId());
		} else if (message.getProtocol() == MessageContentTypeEnum.Picture
				.getIndex()) {
			sendAttach(message.getBody(), phones, null,
					MessageContentTypeEnum.Picture, true, "" + message.getId());
		} else if (message.getProtocol() == MessageContentTypeEnum.Text
				.getIndex()
				|| message.getProtocol() == 36) {
			sendText(phones, message.getBody(), message.getDate(),
					message.getId(), null, tmpentitys, null, true);
		}
	}

}
