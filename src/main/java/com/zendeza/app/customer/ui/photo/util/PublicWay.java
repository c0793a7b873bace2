/*
 * Shares static state across the app: num, which starts at 9, and a list of activities.
 */
package com.zendeza.app.customer.ui.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay
{
    public static int num = 9;
    
    public static List<Activity> activityList = new ArrayList<Activity>();

}
