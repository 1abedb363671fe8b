/*
 * Contract each log kind implements to give a record's detail line, title and icon.
 */
package com.elrotix.smartlock.log;

import android.content.Context;

public interface ILogUnit {
    String getContent(Context context,IRecordEntity al);
    String getTitle(Context context);
    int getIcon();
}
