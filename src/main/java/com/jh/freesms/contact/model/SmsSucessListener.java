/*
 * Callback receiving the phone numbers whose SMS was sent successfully.
 */
package com.jh.freesms.contact.model;

import java.util.List;

public interface SmsSucessListener {

    /*
     * 功能描述：短信发送成功
     */
    void smsSendSuccess(List<String> phones);
}
