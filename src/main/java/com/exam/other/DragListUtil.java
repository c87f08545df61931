/*
 * Builds drop-down pickers. Each public drag method creates a ListView with no dividers or
 * scrollbar and opens it in a PopupWindow placed on the sender's window. It then attaches an
 * adapter made from the activity, the data list, the target TextView and that same popup. The
 * popup is already showing when the adapter is set, so rows appear as soon as the list has its
 * adapter. Three popup builders differ only in width and offsets, and each drag method picks one
 * of them. No state is kept, so every call makes a fresh list and popup.
 */
package com.exam.other;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.adapter.AddDownAdapter;
import com.exam.adapter.ClassListAdapter;
import com.exam.adapter.ClassListPhotoAdapter;
import com.exam.adapter.ClassPhotolanmuListAdapter;
import com.exam.adapter.ClassPhotolanmuParentListAdapter;
import com.exam.adapter.ClassUpclassListAdapter;
import com.exam.adapter.ClasslanmuListAdapter;
import com.exam.adapter.DownAdapter;
import com.exam.adapter.HFDownAdapter;
import com.exam.adapter.NewClassUpclassListAdapter;
import com.exam.adapter.NewClasslanmuListAdapter;
import com.exam.adapter.NewClasslanmuParentListAdapter;

import java.util.List;

public class DragListUtil
{

    
    /**
     * Every drag method below uses this list as the popup's content, and it stays empty until the
     * caller sets an adapter on it.
     */
    public static ListView getListView(Context context)
    {
        ListView listview = new ListView(context);
        // A null divider also makes the reported divider height zero, so getListviewHeigh adds
        // nothing for dividers on lists made here.
        listview.setDivider(null);
        listview.setVerticalScrollBarEnabled(false);
        return listview;
    }
    
    /**
     * Shows a 460 by 500 pixel popup immediately and returns it already showing. The sender view
     * only supplies the window to attach to, while the position comes from the gravity and
     * offsets. dragList, dragList1 and dragList2 use it.
     */
    public static PopupWindow getPopupWindow(Context context, View sender, ListView listview)
    {
    	PopupWindow popupWindow = new PopupWindow(context);
    	popupWindow.setWidth(460);
    	popupWindow.setHeight(500);
        popupWindow.setContentView(listview);
        popupWindow.setOutsideTouchable(true);
        // Giving the popup a background lets the outside touches enabled above dismiss it, because
        // older platform versions ignore outside touches on a popup without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With TOP and CENTER_HORIZONTAL, the x offset moves the popup right from the horizontal
        // centre and the y offset moves it down from the top. Both offsets, 3 and 172 here, go
        // through DensityUtil.dip2px, while the width and height above are raw pixels.
        popupWindow.showAtLocation(sender, Gravity.TOP | Gravity.CENTER_HORIZONTAL , DensityUtil.dip2px(context, Float.valueOf("3").floatValue()), DensityUtil.dip2px(context, Float.valueOf("172").floatValue()));
        return popupWindow;
    }
    
    /**
     * Same steps as getPopupWindow but 500 pixels wide with offsets 15 and 120, so it sits higher.
     * dragList3, dragClassList, dragClassUpClassList, dragNewClassUpClassList,
     * dragClassPhotolanmuParent and dragClassNewPhotoParentlanmu use it.
     */
    public static PopupWindow getPopupWindow1(Context context, View sender, ListView listview)
    {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(500);
        popupWindow.setHeight(500);
        popupWindow.setContentView(listview);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(sender, Gravity.TOP | Gravity.CENTER_HORIZONTAL , DensityUtil.dip2px(context, Float.valueOf("15").floatValue()), DensityUtil.dip2px(context, Float.valueOf("120").floatValue()));
        return popupWindow;
    }
    
    /**
     * It is 500 pixels wide like getPopupWindow1 but keeps the 172 vertical offset of
     * getPopupWindow. draglanmuList, dragClassPhotolanmu and dragClassNewPhotolanmu use it.
     */
    public static PopupWindow getPopupWindow2(Context context, View sender, ListView listview)
    {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(500);
        popupWindow.setHeight(500);
        popupWindow.setContentView(listview);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(sender, Gravity.TOP | Gravity.CENTER_HORIZONTAL , DensityUtil.dip2px(context, Float.valueOf("15").floatValue()), DensityUtil.dip2px(context, Float.valueOf("172").floatValue()));
        return popupWindow;
    }
    
    /**
     * Returns the height needed to show every row at once, which is each row's measured height
     * summed plus one divider per gap between rows. For example, rows of 40, 40 and 60 pixels with
     * a 2 pixel divider give 140 + 2 × 2 = 144. It also writes that value into the list's layout
     * params, so the list takes that height at its next layout. A list without an adapter returns
     * 0 and is left untouched.
     */
    private static int getListviewHeigh(ListView listview)
    {
        int totalHeight = 0;
        int dividerHeight = 0;
        ListAdapter listadpter = listview.getAdapter();
        if (listadpter == null)
        {
            return 0;
        }
        for (int i = 0; i < listadpter.getCount(); i++)
        {
            // Each row is built fresh with no recycled view, so this costs one getView call per
            // item.
            View listItem = listadpter.getView(i, null, listview);
            // measure(0, 0) passes an UNSPECIFIED spec both ways, so each row reports its natural
            // size.
            listItem.measure(0, 0);
            // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); 
            // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        // Dividers sit only between rows, so three rows need two of them.
        dividerHeight = listview.getDividerHeight() * (listadpter.getCount() - 1);
        params.height = totalHeight + dividerHeight;
        
        return params.height;
    }
    
    /**
     * Shows a String list in the getPopupWindow placement and gives it a DownAdapter built with
     * the TextView and the popup. dragList1 and dragList2 repeat these steps with HFDownAdapter
     * and AddDownAdapter.
     */
    public static void dragList(Activity activity, TextView textview, View sender, List<String> data)
    {
        ListView listview = getListView(activity);
        // The popup is shown before the adapter is attached, and the list fills in once the
        // adapter is set below.
        PopupWindow popupWindow = getPopupWindow(activity, sender, listview);
        DownAdapter adapter = new DownAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragList1(Activity activity, TextView textview, View sender, List<String> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow(activity, sender, listview);
        HFDownAdapter adapter = new HFDownAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragList2(Activity activity, TextView textview, View sender, List<String> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow(activity, sender, listview);
        AddDownAdapter adapter = new AddDownAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    /**
     * From here on the data is a list of String arrays, and each method pairs one adapter with one
     * of the three popup builders.
     */
    public static void dragList3(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow1(activity, sender, listview);
        ClassListAdapter adapter = new ClassListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void draglanmuList(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow2(activity, sender, listview);
        ClasslanmuListAdapter adapter = new ClasslanmuListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragClassList(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow1(activity, sender, listview);
        ClassListPhotoAdapter adapter = new ClassListPhotoAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragClassUpClassList(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow1(activity, sender, listview);
        ClassUpclassListAdapter adapter = new ClassUpclassListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragNewClassUpClassList(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow1(activity, sender, listview);
        NewClassUpclassListAdapter adapter = new NewClassUpclassListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragClassPhotolanmu(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow2(activity, sender, listview);
        ClassPhotolanmuListAdapter adapter = new ClassPhotolanmuListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    public static void dragClassPhotolanmuParent(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow1(activity, sender, listview);
        ClassPhotolanmuParentListAdapter adapter = new ClassPhotolanmuParentListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    
//    新分类栏目二级
    public static void dragClassNewPhotolanmu(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow2(activity, sender, listview);
        NewClasslanmuListAdapter adapter = new NewClasslanmuListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    //新分类栏目一级
    public static void dragClassNewPhotoParentlanmu(Activity activity, TextView textview, View sender, List<String[]> data)
    {
        ListView listview = getListView(activity);
        PopupWindow popupWindow = getPopupWindow1(activity, sender, listview);
        NewClasslanmuParentListAdapter adapter = new NewClasslanmuParentListAdapter(activity, data, textview, popupWindow);
        listview.setAdapter(adapter);
    }
    
    
}
