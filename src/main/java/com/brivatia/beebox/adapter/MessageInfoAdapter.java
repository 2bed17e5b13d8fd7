/*
 * Binds a list of MessageInfo records to list rows whose layout depends on whether neighbouring
 * records share the same date string, so that consecutive same-date records render as a head,
 * middle and foot group and isolated ones as a single card. getView asks getItemType for a TYPE,
 * and getDiffViewMethod inflates the matching layout and stores its holder in viewHolderMap. The
 * set method chosen by the view's tag then reads that holder back and fills it. Tapping a row
 * opens the message URL in WebAppActivity_, while long-pressing deletes every record with the same
 * qkid from the database and from dataList and then rewrites the category summary. setData must be
 * called before the list asks for a count.
 */
package com.brivatia.beebox.adapter;

import com.brivatia.beebox.http.RequestFactory;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.db.DataBaseHelper;
import com.brivatia.beebox.db.model.MessageCategory;
import com.brivatia.beebox.db.model.MessageInfo;
import com.brivatia.beebox.ui.WebAppActivity_;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageInfoAdapter extends BaseAdapter {
	private List<MessageInfo> dataList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * getDiffViewMethod reuses the view stored here for a type and inflates a new layout only when
	 * the entry is absent.
	 */
	Map<TYPE, View> viewMap = new HashMap<TYPE, View>();
	/**
	 * Holds the latest holder per TYPE, replaced on each inflate, and the set methods cast it back
	 * by type, so keys and classes must stay paired: Single with SingleHolder, Top with
	 * HeadViewHolder, Middle and Bottom with BodyAndFooterHolder, Base with BaseHolder.
	 */
	Map<TYPE, Object> viewHolderMap = new HashMap<TYPE, Object>();
	/**
	 * Receives an empty message with what 0 after a row is opened or deleted.
	 */
	Handler handler;
	/**
	 * Limits deletions in deleteMsgInfoByQkid to rows whose userName equals this value.
	 */
	private String mobile;
	private DataBaseHelper help;
	/**
	 * Overwritten on every getView call; the click listeners capture their row's own message, not
	 * this field.
	 */
	RelativeLayout msgInfoLay;

	/**
	 * Single stands alone, Top, Middle and Bottom form a run of same-date records, and Base is
	 * used for any record whose msgCode is "2".
	 */
	enum TYPE {
		Single, Top, Middle, Bottom, Base
	};

	// 定义头部视图
	class HeadViewHolder {
		ImageView msgImg;
		TextView msgTitle;
		TextView msgDate;
	}

	// 定义单个视图
	class SingleHolder {
		TextView msgTitle;
		TextView msgDate;
		TextView msgInfo;
		ImageView msgImg;
	}

	// 定义中间及底部视图
	class BodyAndFooterHolder {
		ImageView msgImg;
		TextView msgTitle;
	}

	class BaseHolder {
		TextView msgTitle;
		TextView msgDate;
		TextView msgInfo;
	}

	class BaseViewHolder {
		TextView msgTitle;
		TextView msgInfo;
		TextView msgResp;
		ImageView msgImg;
		ImageView isReadIcon;
		TextView msgSubmit;
		TextView msgDate;
	}

	public MessageInfoAdapter(Context context, Handler handler, String mobile) {
		this.context = context;
		this.handler = handler;
		// Database helper shared by the deletion and the category update below.
		this.help = DataBaseHelper.getHelper(context);
		this.mobile = mobile;
	}

	/**
	 * 个数
	 */
	@Override
	public int getCount() {
		// dataList starts null, so this throws until setData has been called.
		return dataList.size();
	}

	/**
	 * 获取Map
	 */
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * 获取ID
	 */
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * 根据前后条目的日期确定当前条目的样式
	 * 
	 * @param dataList
	 * @param index
	 * @return
	 * 
	 */
	private TYPE getItemType(final List<MessageInfo> dataList,
			final int index) {
		// Dates are compared as exact strings, so records group only when their date fields match
		// character for character; with dates [A, A, B], index 0 sees next A and becomes Top,
		// index 1 sees previous A and next B and becomes Bottom, and index 2 sees previous A
		// unequal to B and becomes Single.
		MessageInfo message = dataList.get(index);
		MessageInfo next;
		MessageInfo previous;
		// listView所显示数据的日期
		String date = message.date;
		String nextDate, preDate;
		TYPE type;
		// Base is decided before any neighbour check, so code "2" rows never join a group,
		// although their dates still count when their neighbours are classified.
		if (message.msgCode.equals("2")) {
			type = TYPE.Base;
			return type;
		}
		// 当前数据日期第一条
		if (index == 0) {
			// 数据只有一条
			if (dataList.size() == 1)
				type = TYPE.Single;
			else {
				next = dataList.get(index + 1);
				nextDate = next.date;
				type = nextDate.equals(date) ? TYPE.Top : TYPE.Single;
			}
		} else if (index == dataList.size() - 1) {
			// 当前数据日期最后一条
			previous = dataList.get(index - 1);
			preDate = previous.date;
			type = preDate.equals(date) ? TYPE.Bottom : TYPE.Single;
		} else {
			next = dataList.get(index + 1);
			previous = dataList.get(index - 1);
			nextDate = next.date;
			preDate = previous.date;

			// Equal to both neighbours gives Middle, only to the previous gives Bottom, only to
			// the next gives Top, and to neither gives Single.
			if (preDate.equals(date)) {
				type = nextDate.equals(date) ? TYPE.Middle : TYPE.Bottom;
			} else {
				type = nextDate.equals(date) ? TYPE.Top : TYPE.Single;
			}
		}
		return type;
	}

	/**
	 * Parses dateStr as yyyy-MM-dd HH:mm:ss, throwing ParseException otherwise, and picks a
	 * pattern by comparing year, month and day with now: the same day gives a 12-hour time with a
	 * morning or afternoon prefix (14:05 today gives 下午 02:05), the previous day-of-month in the
	 * same month gives 昨天 with a 24-hour time, and anything else gives month, day and time, so a
	 * message from the last day of the previous month shows its date rather than 昨天.
	 */
	@SuppressWarnings("deprecation")
	public String dateDiff(String dateStr) throws ParseException {
		Date today = new Date();
		SimpleDateFormat nowsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date msgDate = nowsdf.parse(dateStr);
		SimpleDateFormat sdf;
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

	/**
	 * 显示每一行的效果
	 */
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// The inflater is set here because getDiffViewMethod uses it; convertView is not used, so
		// every row goes through getDiffViewMethod.
		inflater = LayoutInflater.from(context);
		final MessageInfo message = dataList.get(index);
		// getDiffViewMethod tags the view with a string naming its layout, and only one of the
		// checks below matches it; it also leaves the matching holder in viewHolderMap for that
		// set method.
		View view = getDiffViewMethod(getItemType(dataList, index));
		if (view.getTag().equals("head")) {
			setheadview(view, message, index);
		}
		if (view.getTag().equals("body")) {
			setview(view, message, index, TYPE.Middle);
		}
		if (view.getTag().equals("foot")) {
			setview(view, message, index, TYPE.Bottom);
		}
		if (view.getTag().equals("none")) {
			setSingview(view, message, index);
		}
		if (view.getTag().equals("base")) {
			setBaseview(view, message, index);
		}
		// Every row layout must contain msg_info_lay, since findViewById returns null otherwise
		// and setting the listeners would fail.
		msgInfoLay = (RelativeLayout) view.findViewById(R.id.msg_info_lay);
		msgInfoLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records with code "2" ignore taps; the others open their web page through
				// msgOnClick.
				if (!message.msgCode.equals("2")) {
					msgOnClick(message, (BaseHolder) viewHolderMap
							.get(TYPE.Base));
				}
			}
		});
		// 长按删除消息提示
		msgInfoLay.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context).setTitle("是否删除这条记录？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除响应的数据库
								deleteMsgInfoByQkid(message.qkid);
								// The database delete matched every row with this qkid for the
								// current user, so every cached row with the same qkid is removed
								// too; dataList is the list given to setData, so the caller's list
								// shrinks as well.
								List<MessageInfo> delList = new ArrayList<MessageInfo>();
								// 删除缓存中数据
								for (int i = 0; i < dataList.size(); i++) {
									if (message.qkid.equals(dataList.get(i).qkid)) {
										delList.add(dataList.get(i));
									}
								}
								dataList.removeAll(delList);
								// 更新消息目录类表
								if (dataList.size() > 0) {
									// The category summary takes the last remaining item; when
									// nothing is left, the deleted message itself is blanked and
									// written, so the category shows empty text and date.
									MessageInfo last = dataList.get(dataList
											.size() - 1);
									updateMsgCat(last);
								} else {
									message.title = "";
									message.msgInfo = "";
									message.date = "";
									updateMsgCat(message);
								}
								// Tells the owner to refresh, since this adapter does not call
								// notifyDataSetChanged itself, and broadcasts so that category
								// lists reload.
								handler.sendEmptyMessage(0);
								Intent mIntent = new Intent(
										"MessgageCat_reflash");
								context.sendBroadcast(mIntent);
							}
						}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so no click follows it.
				return true;
			}

		});
		return view;
	}

	// 设置单个视图
	// 条目有一个则为该样式
	private void setSingview(View view, MessageInfo message,
			int index) {
		// The date text stays empty when the date cannot be parsed, and the image view is made
		// visible and loaded from MessageImagePath plus msgImg only when msgImg is non-empty and
		// not the literal text "null".
		SingleHolder singleV = (SingleHolder) viewHolderMap.get(TYPE.Single);
		String dateText = "";
		try {
			dateText = dateDiff(message.date.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		singleV.msgTitle.setText(message.title);
		if (!TextUtils.isEmpty(message.msgImg) && !"null".equals(message.msgImg)) {
			singleV.msgImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					RequestFactory.MessageImagePath
							+ message.msgImg, singleV.msgImg);
		}
		if (!TextUtils.isEmpty(message.source)) {
			// When a source is present, it is appended after the date with a two-space gap.
			singleV.msgDate.setText(dateText + "  来源：" + message.source);
		} else {
			singleV.msgDate.setText(dateText);
		}
		singleV.msgInfo.setText(message.msgInfo);
	}

	// 设置绑定手机号视图
	private void setBaseview(View view, MessageInfo message, int index) {
		// Base rows show title, formatted date and text, with no image or source.
		BaseHolder baseV = (BaseHolder) viewHolderMap.get(TYPE.Base);
		String dateText = "";
		try {
			dateText = dateDiff(message.date.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		baseV.msgTitle.setText(message.title);
		baseV.msgDate.setText(dateText);
		baseV.msgInfo.setText(message.msgInfo);
	}

	// 设置头部视图
	private void setheadview(View view, MessageInfo message,
			int index) {
		// Head rows show title, image and date with source like single rows, but no body text.
		HeadViewHolder headV = (HeadViewHolder) viewHolderMap.get(TYPE.Top);
		String dateText = "";
		try {
			dateText = dateDiff(message.date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		headV.msgTitle.setText(message.title);
		if (!TextUtils.isEmpty(message.msgImg) && !"null".equals(message.msgImg)) {
			headV.msgImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					RequestFactory.MessageImagePath
							+ message.msgImg, headV.msgImg);
		}
		if (!TextUtils.isEmpty(message.source)) {
			headV.msgDate.setText(dateText + "  来源：" + message.source);
		} else {
			headV.msgDate.setText(dateText);
		}
	}

	// 设置中间及底部视图
	private void setview(View view, MessageInfo message,
			int index, TYPE type) {
		// Unlike the other setters, this looks up both views in the row view again before filling
		// the holder, so the holder points at the view being returned.
		if (type == TYPE.Middle) {
			BodyAndFooterHolder bodyV = (BodyAndFooterHolder) viewHolderMap
					.get(TYPE.Middle);
			bodyV.msgImg = (ImageView) view.findViewById(R.id.news_img);
			bodyV.msgTitle = (TextView) view.findViewById(R.id.msg_title);
			bodyV.msgTitle.setText(message.title);
			if (!TextUtils.isEmpty(message.msgImg) && !"null".equals(message.msgImg)) {
				bodyV.msgImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
						.displayImage(
								RequestFactory.MessageImagePath
										+ message.msgImg, bodyV.msgImg);
			}
		} else {
			BodyAndFooterHolder footV = (BodyAndFooterHolder) viewHolderMap
					.get(TYPE.Bottom);
			footV.msgImg = (ImageView) view.findViewById(R.id.news_img);
			footV.msgTitle = (TextView) view.findViewById(R.id.msg_title);
			footV.msgTitle.setText(message.title);

			if (!TextUtils.isEmpty(message.msgImg) && !"null".equals(message.msgImg)) {
				footV.msgImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
						.displayImage(
								RequestFactory.MessageImagePath
										+ message.msgImg, footV.msgImg);
			}
		}
	}

	// 获取选择视图样式
	private View getDiffViewMethod(TYPE type) {
		View view = null;
		// Each branch inflates the layout for its type, builds its holder and stores it under that
		// type unless viewMap already has a view for it; the tag set afterwards is what getView
		// dispatches on.
		if (type == TYPE.Single) {
			if (viewMap.get(TYPE.Single) == null) {
				view = inflater.inflate(R.layout.msg_info_none, null);
				SingleHolder singleV = new SingleHolder();
				singleV.msgDate = (TextView) view.findViewById(R.id.msg_date);
				singleV.msgImg = (ImageView) view.findViewById(R.id.news_img);
				singleV.msgTitle = (TextView) view.findViewById(R.id.msg_title);
				singleV.msgInfo = (TextView) view.findViewById(R.id.msg_info);
				viewHolderMap.put(TYPE.Single, singleV);
			} else {
				view = viewMap.get(TYPE.Single);
			}
			view.setTag("none");
		} else if (type == TYPE.Top) {
			if (viewMap.get(TYPE.Top) == null) {
				view = inflater.inflate(R.layout.msg_info_head, null);
				HeadViewHolder headV = new HeadViewHolder();
				headV.msgDate = (TextView) view.findViewById(R.id.msg_date);
				headV.msgImg = (ImageView) view.findViewById(R.id.news_img);
				headV.msgTitle = (TextView) view.findViewById(R.id.msg_title);
				viewHolderMap.put(TYPE.Top, headV);
			} else {
				view = viewMap.get(TYPE.Top);
			}
			view.setTag("head");
		} else if (type == TYPE.Middle) {
			if (viewMap.get(TYPE.Middle) == null) {
				view = inflater.inflate(R.layout.msg_info_body, null);
				if (viewMap.get(TYPE.Middle) == null) {
					BodyAndFooterHolder bodyV = new BodyAndFooterHolder();
					bodyV.msgImg = (ImageView) view.findViewById(R.id.news_img);
					bodyV.msgTitle = (TextView) view
							.findViewById(R.id.msg_title);
					viewHolderMap.put(TYPE.Middle, bodyV);
				}
			} else {
				view = viewMap.get(TYPE.Middle);
			}
			view.setTag("body");
		} else if (type == TYPE.Bottom) {
			if (viewMap.get(TYPE.Bottom) == null) {
				view = inflater.inflate(R.layout.msg_info_foot, null);
				if (viewMap.get(TYPE.Bottom) == null) {
					BodyAndFooterHolder footV = new BodyAndFooterHolder();
					footV.msgImg = (ImageView) view.findViewById(R.id.news_img);
					footV.msgTitle = (TextView) view
							.findViewById(R.id.msg_title);
					viewHolderMap.put(TYPE.Bottom, footV);
				}
			} else {
				view = viewMap.get(TYPE.Bottom);
			}
			view.setTag("foot");
		} else if (type == TYPE.Base) {
			if (viewMap.get(TYPE.Base) == null) {
				view = inflater.inflate(R.layout.msg_info_base, null);
				if (viewMap.get(TYPE.Base) == null) {
					BaseHolder baseV = new BaseHolder();
					baseV.msgDate = (TextView) view.findViewById(R.id.msg_date);
					baseV.msgTitle = (TextView) view
							.findViewById(R.id.msg_title);
					baseV.msgInfo = (TextView) view.findViewById(R.id.msg_info);
					viewHolderMap.put(TYPE.Base, baseV);
				}
			} else {
				view = viewMap.get(TYPE.Base);
			}
			view.setTag("base");
		}
		return view;
	}

	// 消息响应相应事件
	private void msgOnClick(MessageInfo message,
			BaseHolder baseV) {
		// The address is URL_SERVER + "/" + msgUrl + "?id=" + msgId, so msgUrl news/detail with id
		// 42 gives .../news/detail?id=42; it is passed as the "url" extra, and the handler is
		// notified after the activity starts.
		Intent intent = new Intent(context, WebAppActivity_.class);
		String messageid = message.msgId + "";
		final String msgurl = RequestFactory.URL_SERVER + "/"
				+ message.msgUrl + "?id=" + messageid;
		intent.putExtra("url", msgurl);
		context.startActivity(intent);
		handler.sendEmptyMessage(0);
	}

	// 更新消息所对应的消息目录信息
	public void updateMsgCat(MessageInfo message) {
		// Copies the message text and date into the first category whose code equals msgCode and
		// broadcasts the refresh action; a category row with that code is expected to exist.
		RuntimeExceptionDao<MessageCategory, Long> categoryDao = help
				.getMessageCategoryDao();
		try {
			MessageCategory category = categoryDao.queryBuilder().where()
					.eq("code", message.msgCode).queryForFirst();
			category.shortMsg = message.msgInfo;
			category.msgDate = message.date;
			categoryDao.update(category);
			Intent mIntent = new Intent("MessgageCat_reflash");
			context.sendBroadcast(mIntent);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 根据qkid删除记录 并返回影响条数
	public int deleteMsgInfoByQkid(String qkid) {
		// Deletes rows matching both qkid and the adapter's mobile and returns how many were
		// removed; on either SQL exception type the error is printed and 0 is returned.
		int num = 0;
		try {
			RuntimeExceptionDao<MessageInfo, Long> dao = help
					.getMessageInfoDao();
			DeleteBuilder<MessageInfo, Long> build = dao.deleteBuilder();
			build.setWhere(dao.deleteBuilder().where().eq("qkid", qkid).and().eq("userName", mobile));
			num = build.delete();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 注入数据
	 * 
	 * @param msgData
	 */
	public void setData(List<MessageInfo> msgData) {
		// Stores the reference, not a copy, and does not notify the list, so callers must trigger
		// the refresh themselves.
		dataList = msgData;
	}

}
