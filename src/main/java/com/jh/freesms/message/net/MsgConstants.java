/*
 * Endpoint addresses for the message service, built by adding a service path and operation name to
 * a shared URL prefix, plus the charset name used for request text.
 */
package com.jh.freesms.message.net;


public class MsgConstants {

    public static final String UTF8_ENCODER = "utf-8";
    public static final String URL_HEAD = "http://contact.example/Acme.AMP.Contact.BP.";
    public static final String MESSAGE_INPUT_STATE_URL = URL_HEAD + "UserInputStateBP.svc/UpdateInputState";
    public static final String SEND_MESSAGES_URL = URL_HEAD + "UserMessageBP.svc/SendMessages";
    public static final String GET_MESSAGES_URL = URL_HEAD + "UserMessageBP.svc/GetMessages";
    /**
     * Written out in full instead of from URL_HEAD, but it begins with the same prefix.
     */
    public static final String MESSAGE_JOKE_TYPE_URL = "http://contact.example/Acme.AMP.Contact.BP.JokeTypeQueryBP.svc/Do";
    public static final String MESSAGE_JOKE_ITEM_URL = URL_HEAD + "JokQueryBP.svc/Do";
    public static final String TIMING_MSG_DELETE = URL_HEAD + "UserMessageBP.svc/DeleteTiming";
    public static final String TIMING_MSG_UPDATE = URL_HEAD + "UserMessageBP.svc/UpdateTiming";
    public static final String TIMING_MSG_NOW_SEND = URL_HEAD + "UserMessageBP.svc/SendTiming";

}
