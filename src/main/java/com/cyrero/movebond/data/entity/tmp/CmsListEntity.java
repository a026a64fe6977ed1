package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Page of cms messages or notifications. As a query it holds the user (uid), the page size
 * (count) and the cursor: next when toNext is true, prev otherwise (CmsApiImpl builds
 * cms/{uid}/messages?next=..&count=.. from them). As a reply it holds the list under "messages"
 * (cms/{uid}/messages) or "notifications" (cms/{uid}/notifications), and the cursors under "next"
 * and "prev".
 */
public class CmsListEntity {

    private String uid;

    private int count;

    private boolean toNext;

    @SerializedName("next")
    private String next;

    @SerializedName("prev")
    private String prev;

    @SerializedName("messages")
    private List<CmsEntity> messages;

    @SerializedName("notifications")
    private List<CmsEntity> notifications;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isToNext() {
        return toNext;
    }

    public void setToNext(boolean toNext) {
        this.toNext = toNext;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public String getPrev() {
        return prev;
    }

    public void setPrev(String prev) {
        this.prev = prev;
    }

    public List<CmsEntity> getMessages() {
        return messages;
    }

    public void setMessages(List<CmsEntity> messages) {
        this.messages = messages;
    }

    public List<CmsEntity> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<CmsEntity> notifications) {
        this.notifications = notifications;
    }
}
