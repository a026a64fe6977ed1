/*
 * Models a message or notification sent through the cms endpoint, mapped by Gson, with nested
 * notification, message and custom data parts. The cmsType value, set by the caller, chooses which
 * URL template GetTURL and GetListTURL return. getEntityId keys the entity by the sender field,
 * and getEntityDefaultFileName keys it by class name.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.MessageEntity;
import com.cyrero.movebond.data.entity.tmp.NotificationEntity;
import com.google.gson.annotations.SerializedName;

public class CmsEntity extends BaseEntity {
    /**
     * The JSON key from is read into the field uid, which getEntityId also returns.
     */
    @SerializedName("from")
    private String uid;

    @SerializedName("notification")
    private NotificationEntity notification;

    @SerializedName("message")
    private MessageEntity message;

    @SerializedName("data")
    private CustomData data;

    @SerializedName("to")
    private String to;

    @SerializedName("to_ids")
    private String[] to_ids;

    @SerializedName("msg_id")
    private String msg_id;

    @SerializedName("time")
    private long time;

    private int cmsType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public NotificationEntity getNotification() {
        return notification;
    }

    public void setNotification(NotificationEntity notification) {
        this.notification = notification;
    }

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }

    public CustomData getData() {
        return data;
    }

    public void setData(CustomData data) {
        this.data = data;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * Returns the stored array, so writing into it changes this entity.
     */
    public String[] getTo_ids() {
        return to_ids;
    }

    public void setTo_ids(String[] to_ids) {
        this.to_ids = to_ids;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCmsType() {
        return cmsType;
    }

    public void setCmsType(int cmsType) {
        this.cmsType = cmsType;
    }

    @Override
    public String getEntityId() {
        return uid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return CmsEntity.class.getSimpleName();
    }

    /**
     * cmsType 1 gives the messages template with {$1} and {$2}, and 2 gives the notifications
     * template. Both 0 and any other value, for example 5, give the bare cms path.
     */
    @Override
    public String GetTURL() {
        return cmsType == 0 ? "http://www.tracker-service.example:80/v1.0/cms" :
                cmsType == 1 ? "http://www.tracker-service.example:80/v1.0/cms/{$1}/messages/{$2}" :
                        cmsType == 2 ? "http://www.tracker-service.example:80/v1.0/cms/{$1}/notifications/{$2}" : "http://www.tracker-service.example:80/v1.0/cms";
    }

    /**
     * Makes the same choice without the trailing {$2}, so for cmsType 1 the list template ends at
     * messages.
     */
    @Override
    public String GetListTURL() {
        return cmsType == 0 ? "http://www.tracker-service.example:80/v1.0/cms" :
                cmsType == 1 ? "http://www.tracker-service.example:80/v1.0/cms/{$1}/messages" :
                        cmsType == 2 ? "http://www.tracker-service.example:80/v1.0/cms/{$1}/notifications" : "http://www.tracker-service.example:80/v1.0/cms";
    }
}
