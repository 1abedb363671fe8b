/*
 * Read-only view of one stored log record: device, serial, user, time, kind, extension parameters
 * and images.
 */
package com.elrotix.smartlock.log;

import java.util.Date;

import org.json.JSONArray;

public interface IRecordEntity {
    String getDeviceName();
    String getSerial();
    String getUserName();
    Date getCreateTime();
    ILogUnit getLogType();
    String getStringExtendParams(String key);
    Object getExtendParams(String key);
    JSONArray getImages();
}
