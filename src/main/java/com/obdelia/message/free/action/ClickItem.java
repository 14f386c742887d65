/*
 * Callbacks for a tapped message row, with contact details and an id, and for starting a new SMS.
 */
package com.obdelia.message.free.action;

public interface ClickItem {
    void clickItemMessage(String number, String uri, String name, long id, boolean isMms);
    void clickNewSms();
}
