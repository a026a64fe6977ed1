/*
 * Holds a single SMS string through a getter, a setter and a package-visible field.
 */
package com.cyrero.movebond.data.entity.tmp;

public class Sms_List {
    String sms;
    public void setSms(String end)
    {
        this.sms=end;
    }
    public String getSms()
    {
        return sms;
    }
}
