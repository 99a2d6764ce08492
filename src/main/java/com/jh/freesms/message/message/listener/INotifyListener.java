/*
 * Receives returned message lists; NotifyManager passes each list through filter and hands the
 * result to notify.
 */
package com.jh.freesms.message.message.listener;

import com.jh.freesms.message.dto.ReturnMessageDTO;

import java.util.List;

public interface INotifyListener {
    public void notify(List<ReturnMessageDTO> result);
    public List<ReturnMessageDTO> filter(List<ReturnMessageDTO> result);
}
