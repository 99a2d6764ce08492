/*
 * Eagerly created singleton that keeps INotifyListener registrations and broadcasts each received
 * result list to them. Before calling a listener's notify it runs that listener's own filter and
 * passes the filtered list on.
 */
package com.jh.freesms.message.message.listener;

import com.jh.freesms.message.dto.ReturnMessageDTO;

import java.util.ArrayList;
import java.util.List;

public class NotifyManager {
    private static NotifyManager manager = new NotifyManager();
    private List<INotifyListener> listeners = new ArrayList<INotifyListener>();
    
    public static NotifyManager getInstance() {
        return manager;
    }
    
    public void addReceiveListener(INotifyListener listener) {
        listeners.add(listener);
    }
    
    public void removeReceiveListener(INotifyListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Each listener filters the full original list, never another listener's filtered output.
     */
    public void notifyReceive(List<ReturnMessageDTO> result) {
        for (INotifyListener listener : listeners) {
            listener.notify(listener.filter(result));
        }
    }
    
}
