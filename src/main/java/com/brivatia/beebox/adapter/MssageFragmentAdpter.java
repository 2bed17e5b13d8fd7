/*
 * Shows one row per MessageCategory with an icon chosen by catImg, a relative timestamp, the
 * latest short message and a badge of unread items, and opens the category's messages when tapped.
 * getView inflates a new row each time and calls MsgCount, which leaves its result in the shared
 * count field; getView reads that field right after to decide on the badge. Tapping needs
 * ConstVar.isNetworkConnected: it marks the category's messages read in the database, broadcasts
 * refresh actions and starts MessageInfoActivity_ with the category code and name. setData
 * replaces the list and redraws it.
 */
package com.brivatia.beebox.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.ui.MessageInfoActivity_;
import com.brivatia.beebox.utils.ConstVar;
import com.brivatia.beebox.utils.ToastUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.readystatesoftware.viewbadger.BadgeView;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MssageFragmentAdpter extends BaseAdapter{

    /**
     * The row widget fields are reassigned on each getView call and hold only the last row built.
     */
    private TextView title;
    private ImageView title_image;
    private TextView content;
    private TextView date_time;
    Intent intent = new Intent();
    private List<MessageCategory> messageList = new ArrayList<MessageCategory>();
    /**
     * Result slot of MsgCount, read by getView right after the call; on a query error it keeps the
     * value from the previous row.
     */
    int count;
    private DataBaseHelper help;
    String imageText;
    Context context;
    //构造器
    public MssageFragmentAdpter( Context ctx) {
        context = ctx;
        help = DataBaseHelper.getHelper(context);
    }
    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row is inflated for every position.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_message_fragment,null);
        date_time = (TextView) itemView.findViewById(R.id.time);

        title_image = (ImageView) itemView.findViewById(R.id.icon_image);
        content = (TextView) itemView.findViewById(R.id.massage_text);
        title = (TextView) itemView.findViewById(R.id.layout_title);
        final MessageCategory messageData = messageList.get(index);
        imageText = messageData.catImg;
        // catImg must be non-null; "news" picks the news icon, and any other value picks the mail
        // icon.
        if (messageData.catImg.equals("news")) {
            title_image.setBackgroundResource(R.drawable.beebox_xiaoxi_list_kuaixun_ico);
        } else {
            title_image.setBackgroundResource(R.drawable.beebox_xiaoxi_list_mail_ico);
        }
        // A null date leaves the time view as laid out, while an empty string is shown as the
        // current time by dateDiff.
        if (messageData.msgDate != null) {
            try {
                date_time.setText(dateDiff(messageData.msgDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        title.setText(messageData.catName);
        // The content view is made visible only when there is a short message to show.
        if (messageData.shortMsg != null) {
            content.setText(messageData.shortMsg);
            content.setVisibility(View.VISIBLE);
        }
        // 计数消息条数
        MsgCount(messageData.code);
        /**
         * 图标上的点显示
         */
        View target = itemView.findViewById(R.id.icon_image);
        // The badge shows the count, such as 3, over the icon; none is added when the count is 0.
        if (count > 0) {
            BadgeView badge = new BadgeView(context, target);
            badge.setBadgeMargin(0, 0);
            badge.setText("" + count);
            badge.show();
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast and leave the read state untouched.
                if (!ConstVar.isNetworkConnected) {
                    ToastUtil.toast("该功能需要联网使用");
                } else {
                    updeteMsgReadState(messageData.code);
                    Intent intent = new Intent(context,
                            MessageInfoActivity_.class);
                    intent.putExtra("code", messageData.code);
                    intent.putExtra("catname", messageData.catName);
                    context.startActivity(intent);
                }
            }
        });
		return itemView;
	}

    public void MsgCount(String code){
        DataBaseHelper help = DataBaseHelper.getHelper(context);
        RuntimeExceptionDao<MessageInfo, Long> infoDao = help.getMessageInfoDao();
        try {
            // Unread rows of this category are grouped by date, so count is the number of distinct
            // dates among unread messages: two unread messages with the same date count as 1.
            List<MessageInfo> list = infoDao.queryBuilder()
                    .orderBy("date", false).groupBy("date").where()
                    .eq("isRead", 0).and().eq("msgCode", code).query();
            if(list.size() != 0){
                count = list.size();
            }else{
                count = 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	public void setData(List<MessageCategory> list) {
		// Replaces the list reference and redraws right away.
		this.messageList = list;
        notifyDataSetChanged();

	}


	@SuppressWarnings("deprecation")
	public String dateDiff(String dateStr) throws ParseException {
		Date today = new Date();
		SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf;
		// When the string is empty or null, msgDate stays at now and renders as today's time;
		// otherwise the same-day, previous-day and other-date rules apply.
		Date msgDate = new Date();
		if (!TextUtils.isEmpty(dateStr)) {
			msgDate = nowsdf.parse(dateStr);
		}
		// 本月消息
		if (today.getYear() == msgDate.getYear()
				&& today.getMonth() == msgDate.getMonth()) {
			// 今天消息
			if (today.getDate() == msgDate.getDate()) {
				if (msgDate.getHours() >= 12) {
					sdf = new SimpleDateFormat("下午 hh:mm");
				} else {
					sdf = new SimpleDateFormat("上午 hh:mm");
				}
			} else {
				// 昨天消息
				if (msgDate.getDate() == today.getDate() - 1) {
					sdf = new SimpleDateFormat("昨天  HH:mm");
				} else {
					sdf = new SimpleDateFormat("MM月dd日  HH:mm");
				}
			}
		}
		// 其他月份
		else {
			sdf = new SimpleDateFormat("MM月dd日  HH:mm");
		}
		return sdf.format(msgDate);
	}


	// 点开当前推送时更新消息阅读状态
	public void updeteMsgReadState(String code) {
		try {
			RuntimeExceptionDao<MessageInfo, Long> dao = help
					.getMessageInfoDao();
			// Marks every message of the category as read, one update per row, then sends the
			// refresh and tip broadcasts even when the query failed.
			List<MessageInfo> infos = dao.queryBuilder().where()
					.eq("msgCode", code).query();
			for (MessageInfo info : infos) {
				info.isRead = 1;
				dao.update(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Intent mIntent = new Intent("MessgageCat_reflash");
        Intent tipIntent = new Intent("com.brivatia.changeTip_dis");
        context.sendBroadcast(tipIntent);
		context.sendBroadcast(mIntent);
	}

}
