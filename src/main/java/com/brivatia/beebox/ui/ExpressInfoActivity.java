/*
 * Read-only details page for an Express. It shows the photo, name and weight, sender and
 * recipient, and arrival deadline, and it shows the order code only when one is present. The
 * comment field is either plain text or a ".spx" voice file name. A voice file is cached under
 * FileUtils.getSoundsDir(), downloaded from NetImagePath when it is missing, and played with
 * SpeexPlayer on tap. A "SOUNDS_PLAY_END" broadcast makes the label clickable again.
 */
package com.brivatia.beebox.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.logic.ValidData;
import com.brivatia.beebox.model.Express;
import com.brivatia.beebox.utils.FileUtils;
import com.brivatia.beebox.utils.ToastUtil;
import com.gauss.recorder.SpeexPlayer;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

@EActivity(R.layout.activity_express_info)
public class ExpressInfoActivity extends BaseActivity {
	@Extra
	Express model;
	@ViewById
	ImageView photo;
	@ViewById
	TextView expressName, expressWeight;
	@ViewById
	TextView sendName, sendMobile, sendAddress;
	@ViewById
	TextView reciverName, reciverMobile, reciverAddress, reciverZipCode;
	@ViewById
	TextView packageArriveTimeView, packageType, packageWeight, packageSounds, packageOrderCodeView, packageOrderCode;

	@AfterViews
	protected void initView() {
		setTitleLable(R.string.title_activity_express_info);
		if (ValidData.isDataNotEmpty(model.getPhoto())) {
			ImageLoader.getInstance().displayImage(model.getPhoto(), photo);
		} else {
			photo.setImageResource(R.drawable.photo);
		}
		expressName.setText(model.getExpressName());
		expressWeight.setText(model.getExpressWight());

		sendName.setText(model.getSendName());
		sendMobile.setText(model.getSendMobile());
		sendAddress.setText(model.getExpressAddr());

		reciverName.setText(model.getRecipientName());
		reciverMobile.setText(model.getRecipientMobile());
		reciverAddress.setText(model.getRecipientAddr());
		reciverZipCode.setText(model.getZipCode());

		packageArriveTimeView.setText(model.getArrivalOverTime());
		packageType.setText(model.getExpressName());
		packageWeight.setText(model.getExpressWight());
		// An empty order code hides both the label and the value; otherwise both are shown, since
		// a recycled state could have left them hidden.
		if (ValidData.isDataEmpty(model.getOrderCode())) {
			packageOrderCode.setVisibility(View.GONE);
			packageOrderCodeView.setVisibility(View.GONE);
		} else {
			packageOrderCode.setVisibility(View.VISIBLE);
			packageOrderCodeView.setVisibility(View.VISIBLE);
			packageOrderCodeView.setText(model.getOrderCode());
		}
		setSoundView();
	}

	private void setSoundView() {
		// Voice handling needs a comment containing ".spx" whose joined path resolves inside the
		// sounds directory. For example, "a.spx" becomes soundsDir + "a.spx" and qualifies, while
		// a name that resolves outside the directory falls through and is shown as plain text.
		if (model.getComment().contains(".spx") && isInSoundsDir(FileUtils.getSoundsDir() + model.getComment())) {
			packageSounds.setText("播放");
			// 判断本地是否已经缓存有此语音，没有才下载
			final String path = FileUtils.getSoundsDir() + model.getComment();
			if (FileUtils.fileExists(path)) {
				setSoundsOnclick(path);
			} else {
				showLoading("正在下载语音数据，请稍后……");
				// The empty file is created first so the handler writes the download into it. On
				// failure deleteTargetFile removes it, so fileExists is false next time and the
				// download is tried again.
				File file = FileUtils.createFile(path);
				RequestFactory.get(RequestFactory.NetImagePath + model.getComment(), new FileAsyncHttpResponseHandler(file) {

					@Override
					public void onSuccess(int statusCode, Header[] headers, File file) {
						hideLoading();
						// The click listener is attached only once the file is complete; until
						// then the label reads "播放" but tapping it does nothing.
						setSoundsOnclick(path);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorFile) {
						deleteTargetFile();
						hideLoading();
						ToastUtil.toastNetError();
					}
				});
			}
		} else {
			packageSounds.setText(model.getComment());
			packageSounds.setBackgroundDrawable(null);
		}
	}

	/**
	 * getCanonicalPath resolves ".." and links before the prefix test. A trailing separator is
	 * added so that a base of "/x/sounds" does not match "/x/sounds2/a.spx". An IOException counts
	 * as outside.
	 */
	private boolean isInSoundsDir(String path) {
		try {
			String base = new File(FileUtils.getSoundsDir()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void setSoundsOnclick(final String path) {
		packageSounds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SpeexPlayer player = new SpeexPlayer(path);
				player.startPlay();
				// Turning off clicks stops a second player from starting during playback;
				// soundsPlayEnd turns them back on.
				packageSounds.setClickable(false);
				packageSounds.setText("正在播放");
			}
		});
	}

	/**
	 * Resets the label whenever this broadcast arrives, whichever playback it refers to.
	 */
	@Receiver(actions = "SOUNDS_PLAY_END")
	protected void soundsPlayEnd() {
		packageSounds.setClickable(true);
		packageSounds.setText("播放");
	}
}
