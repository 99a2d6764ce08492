/*
 * Reads and writes the app's boolean, long, int and string settings in the private
 * SharedPreferences file named "config". Each getter returns the stored value, or a fixed fallback
 * when its key was never written. Each setter puts one key through a single shared Editor and
 * commits it before returning. The methods from the reminder flags onward are synchronized on the
 * instance, so those calls on one instance run one at a time.
 */
package com.jh.freesms.setting.dao.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.freesms.contact.dao.local.ContactLocalDao;

public class SettingConfigDao {
    /**
     * Created once in the constructor and reused by every setter.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Kept so getLastBackupTime can compute its fallback.
     */
    private Context context;

    public SettingConfigDao(Context context) {
        this.context = context;

        // MODE_PRIVATE limits the file to this app. Every instance of this class opens the same
        // "config" file.
        preferences = this.context.getSharedPreferences("config",Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    /**
     * Defaults to true. The location, sound, shake and message reminders, stranger-to-contacts and
     * hand-backup getters also read true until false is saved.
     */
    public boolean getStartWithSystem () {
        return preferences.getBoolean("isStartWithSystem", true);
    }

    public void setStartWithSystem (boolean isStartWithSystem) {
        editor.putBoolean("isStartWithSystem", isStartWithSystem);
        // commit writes synchronously on the calling thread, so every setter blocks until its
        // value is stored.
        editor.commit();
    }

    public boolean getStartLocation() {
        return preferences.getBoolean("isStartLocation", true);
    }

    public void setStartLocation(boolean isStartLocation) {
        editor.putBoolean("isStartLocation", isStartLocation);
        editor.commit();
    }


    public boolean getSoundRemind() {
        return preferences.getBoolean("isSoundRemind", true);
    }

    public void setSoundRemind(boolean isSoundRemind) {
        editor.putBoolean("isSoundRemind", isSoundRemind);
        editor.commit();
    }

    public boolean getShakeRemind() {
        return preferences.getBoolean("isShakeRemind", true);
    }

    public void setShakeRemind(boolean isShakeRemind) {
        editor.putBoolean("isShakeRemind", isShakeRemind);
        editor.commit();
    }

    public boolean getMsgRemind() {
        return preferences.getBoolean("isMsgRemind", true);
    }

    public void setMsgRemind(boolean isMsgRemind) {
        editor.putBoolean("isMsgRemind", isMsgRemind);
        editor.commit();
    }
    
    /**
     * Defaults to false, as do both automatic backup switches below, until a value is saved.
     */
    public boolean getSendCanSeeReceiver() {
        return preferences.getBoolean("isSendCanSeeReceiver", false);
    }
    
    public void setSendCanSeeReceiver(boolean isSendCanSeeReceiver) {
        editor.putBoolean("isSendCanSeeReceiver", isSendCanSeeReceiver);
        editor.commit();
    }
    
    public boolean getStrangerToContacts(){
        boolean allowStrangerToContact  = preferences.getBoolean("isStrangerToContacts", true);
        return allowStrangerToContact;
    }
    
    public void setStrangerToContacts(boolean isAllow){
        editor.putBoolean("isStrangerToContacts", isAllow);
        editor.commit();
    }

    public boolean getAutoBackup() {
        return preferences.getBoolean("isAutoBackup", false);
    }

    public void setAutoBackup(boolean isAutoBackup) {
        editor.putBoolean("isAutoBackup", isAutoBackup);
        editor.commit();
    }

    public boolean getWifiAutoBackup() {
        return preferences.getBoolean("isWifiAutoBackup", false);
    }

    public void setWifiAutoBackup(boolean isWifiAutoBackup) {
        editor.putBoolean("isWifiAutoBackup", isWifiAutoBackup);
        editor.commit();
    }
    
    public boolean getHandBackup() {
        return preferences.getBoolean("isHandBackup", true);
    }
    
    public void setHandBackup(boolean isHandBackup) {
        editor.putBoolean("isHandBackup", isHandBackup);
        editor.commit();
    }
    

    /**
     * The four reminder flags are stored under separate keys and read independently; setting one
     * does not clear the others. With nothing saved, only remindWeeks reads true.
     */
    public synchronized boolean getRemindThreeDays() {
        return preferences.getBoolean("remindThreeDays", false);
    }

    public synchronized void setRemindThreeDays(boolean remindThreeDays) {
        editor.putBoolean("remindThreeDays", remindThreeDays);
        editor.commit();
    }

    public synchronized boolean getRemindWeeks() {
        return preferences.getBoolean("remindWeeks", true);
    }

    public synchronized void setRemindWeeks(boolean remindWeeks) {
        editor.putBoolean("remindWeeks", remindWeeks);
        editor.commit();
    }


    public synchronized boolean getRemindMonths() {
        return preferences.getBoolean("remindMonths", false);
    }

    public synchronized void setRemindMonths(boolean remindMonths) {
        editor.putBoolean("remindMonths", remindMonths);
        editor.commit();
    }

    public synchronized boolean getNoRemind() {
        return preferences.getBoolean("noRemind", false);
    }

    public synchronized void setNoRemind(boolean noRemind) {
        editor.putBoolean("noRemind", noRemind);
        editor.commit();
    }

    public synchronized long getSystemInstallTime() {
        // With no saved value, this returns the current time, so the result changes on every call
        // until setSystemInstallTime stores one.
        return preferences.getLong("appInstallTime", System.currentTimeMillis());
    }

    public synchronized void setSystemInstallTime(long appInstallTime) {
        editor.putLong("appInstallTime", appInstallTime);
        editor.commit();
    }

    public synchronized long getLastBackupTime() {
        // The fallback ContactLocalDao.getStartUseFreesmsTime(context) runs on every read, even
        // when a value is stored, because Java evaluates the argument before getLong is called.
        return preferences.getLong("lastBackupTime", ContactLocalDao.getStartUseFreesmsTime(context));
    }

    public synchronized void setLastBackupTime(long lastBackupTime) {
        editor.putLong("lastBackupTime", lastBackupTime);
        editor.commit();
    }
    
    public synchronized int getBackPeopleCount() {
        // -1 marks that no count was ever saved, which sets it apart from a stored 0.
        return preferences.getInt("lastBackContactCount", -1);
    }

    public synchronized void setBackPeopleCount(int contactCount) {
        editor.putInt("lastBackContactCount", contactCount);
        editor.commit();
    }
    /**
     * Writes key mygold_relative_money, the key getRelativeCount reads.
     */
    public synchronized void setRelativeCount(String totalCount){
        editor.putString("mygold_relative_money",totalCount);
        editor.commit();
    }
    /**
     * Writes key mygold_relative_evey_money, the key getRelativeMenoy reads.
     */
    public synchronized void setRelativeMenoy(String totalMenoy){
        editor.putString("mygold_relative_evey_money",totalMenoy);
        editor.commit();
    }

    public synchronized String getRelativeCount () {
        // All three string getters share this fallback text, so a stored value equal to it cannot
        // be told apart from a missing key.
        return preferences.getString("mygold_relative_money", "获取失败");
    }

    public synchronized String getRelativeMenoy () {
        return preferences.getString("mygold_relative_evey_money", "获取失败");
    }
    /**
     * Reads key system_relative_name, the key setRelativePopleCont writes.
     */
    public synchronized String getRelativePopleCont(){
        return preferences.getString("system_relative_name","获取失败");
    }
    public synchronized void setRelativePopleCont(String mount){
        editor.putString("system_relative_name",mount);
        editor.commit();
    }
}
