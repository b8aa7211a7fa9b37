/*
 * Builds and posts a Sina Weibo share for one item passed in the launching intent. onCreate reads
 * the item and its extras, and initViews fills the preset text through getWeiboShareContent and
 * starts loading a cover through getBitmap. Network covers load on background threads and reach
 * the ImageView through mHandler. On confirm, onRightClick posts the typed text plus the preset
 * text, either with the bitmap through upload or with a cover URL through uploadUrlText. Both
 * callbacks post MessageNotify.SHARED_WX_FINISH on EventBus and close the screen; without a valid
 * token the same extras go to WBAuthActivity instead.
 */
package fm.wawa.mg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.IShareToThird;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.beam.OneSpeakingBean;
import fm.wawa.mg.beam.RewardFinishBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.beam.YinYueRenBean;
import fm.wawa.mg.beam.YueRenBean;
import fm.wawa.mg.stat.WaStatInterface;
import fm.wawa.mg.utils.AccessTokenKeeper;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WBShareActivity extends BaseActivity implements IWeiboHandler.Response {


    private static final String TAG = WBShareActivity.class.getSimpleName();
    private TextView shareContent;
    private EditText mInput;
    private ImageView coverImg;
    /**
     * Filled by getBitmap: at once for a reward item, or later from a worker thread for the other
     * item types. onRightClick uploads whatever it holds when isImage is true.
     */
    private Bitmap imgBitmap = null;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private Oauth2AccessToken mAccessToken;
    private TextView sharedWBSure;
    /**
     * The item to share, from the "data" extra. Its concrete class picks the preset text, the
     * image source and the statistics id.
     */
    private IShareToThird mData;
    private String singer;
    private String content;
    /**
     * Passed unchanged to WaStatInterface.countSharedOut, and only after a successful post.
     */
    private String rType;
    /**
     * Chooses the post form in onRightClick: true uploads imgBitmap, false sends
     * getImageUrl(mData) as a URL. It defaults to false when the extra is absent.
     */
    private boolean isImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        mData = (IShareToThird) getIntent().getSerializableExtra("data");
        singer = getIntent().getStringExtra("singer");
        content = getIntent().getStringExtra("content");
        rType = getIntent().getStringExtra("rtype");
        isImage = getIntent().getBooleanExtra("isImage", false);
        // The token is read from storage. If it is null or its session is not valid, onRightClick
        // authorises again, which opens this screen anew with the same extras.
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        initTitle();
        initViews();
    }

    private void initTitle(){
        setTitle("分享到微博");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Maps the SDK result code to a toast. Any code other than OK, cancel and fail is ignored.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享完成", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "分享错误" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }


    public void onBackClick(View view){
        finish();
    }

    /**
     * The button is disabled first so a second tap cannot start another request. It is not
     * re-enabled because both callbacks and the authorisation branch end in finish().
     */
    public void onRightClick(View view) {
        sharedWBSure.setClickable(false);
        Toast.makeText(this, "正在分享", Toast.LENGTH_LONG).show();
        // Built before the token check but used only in the valid-token branch.
        StatusesAPI api = new StatusesAPI(mAccessToken);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            if (isImage){
                // The text is the user's input followed by the preset text. For example, input
                // "好听" before preset "分享A的《B》，…" gives "好听分享A的《B》，…".
                api.upload(mInput.getText().toString() + shareContent.getText().toString(), imgBitmap, null, null, new RequestListener() {
                    @Override
                    public void onWeiboException(WeiboException error) {
                        Toast.makeText(WBShareActivity.this, "error：" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        // The finish event is posted on failure as well, so listeners hear that
                        // the share flow has ended either way.
                        EventBus.getDefault().post(MessageNotify.SHARED_WX_FINISH);
                        finish();
                    }

                    @Override
                    public void onComplete(String response) {
                        Toast.makeText(WBShareActivity.this, "分享完成", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(MessageNotify.SHARED_WX_FINISH);
                        // Only success is counted. trackId is whatever getWeiboShareContent
                        // stored, and stays null for item types whose branch does not set it.
                        WaStatInterface.countSharedOut(rType,trackId);
                        finish();
                    }
                });
            } else {
                // Text-plus-URL form. Depending on the item type, getImageUrl may give null or an
                // empty string here.
                api.uploadUrlText(mInput.getText().toString() + shareContent.getText().toString(), getImageUrl(mData), null, null, null, new RequestListener() {
                    @Override
                    public void onWeiboException(WeiboException error) {
                        Toast.makeText(WBShareActivity.this, "error：" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(MessageNotify.SHARED_WX_FINISH);
                        finish();
                    }
                    @Override
                    public void onComplete(String response) {
                        Toast.makeText(WBShareActivity.this, "分享完成", Toast.LENGTH_LONG).show();
                        WaStatInterface.countSharedOut(rType,trackId);
                        EventBus.getDefault().post(MessageNotify.SHARED_WX_FINISH);
                        finish();
                    }
                });
            }
        } else {
            startActivity(new Intent(this, WBAuthActivity.class).putExtras(getIntent()));
            finish();
        }
    }

    /**
     * Must run after onCreate has read mData, since both the preset text and the cover depend on
     * it.
     */
    private void initViews() {
        shareContent = (TextView) findViewById(R.id.shareContent);
        sharedWBSure = (TextView) findViewById(R.id.sharedWBSure);
        mInput = (EditText) findViewById(R.id.etInput);
        shareContent.setText(getWeiboShareContent(mData));//分享文字
        coverImg = (ImageView) findViewById(R.id.coverImg);
        getBitmap(mData);//分享图片

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only warns at 140 characters or more. Nothing trims the input, so longer text
                // still reaches onRightClick.
                if (mInput.getText().length() >= 140) {
                    LogUtis.showTast(WBShareActivity.this , "只能分享140个字") ;
                }
            }
        });
    }

    /**
     * Id sent to statistics after a successful share. It is written as a side effect of
     * getWeiboShareContent, so that call has to run before onRightClick.
     */
    private String trackId;

    /**
     * Builds the preset text from the item's concrete class, and the first matching instanceof
     * wins. An item of any other type yields an empty string. Each branch except the reward one
     * also records trackId.
     */
    private String getWeiboShareContent(IShareToThird data) {
        StringBuilder result = new StringBuilder();
        if (data instanceof Track) {
            Track track = (Track) data;
            // Appending "" turns the id into text; for example, an id of 42 becomes "42".
            trackId = track.getId()+"";
            result.append("分享").append(track.getAutor()).append("的《").append(track.getName()).append("》，")
                    .append("http://music.example/webview/yuyin_music.html?share=1&id="+track.getId()).append(" 来自@余音Music，余音绕梁，尽善静美。 ");
        } else if (data instanceof RewardFinishBean) {
            // The reward text uses the singer and content extras rather than fields of the item.
            // When content is empty, a fixed line of encouragement takes its place.
            if (!StringUtils.isEmpty(content)) {
                result.append("我在余音打赏支持了独立音乐人：").append(singer).append("。").append(content).append("，来自@余音Music，余音绕梁，尽善静美。");
            } else {
                result.append("我在余音打赏支持了独立音乐人：").append(singer).append("。值得鼓励，继续加油！！ ").append("来自@余音Music,余音绕梁，尽善静美。");
            }
        } else if (data instanceof YueRenBean) {
            YueRenBean yueren = (YueRenBean) data;
            trackId = yueren.getId()+"";
            result.append("分享乐文《").append(data.title()).append("》，").append(data.url())
                    .append("来自@余音Music,余音绕梁，尽善静美。 ");
        } else if (data instanceof MeetBean) {
            MeetBean meet = (MeetBean) data;
            // For this type the statistics id comes from getUid, and for Album below it comes from
            // getMid.
            trackId = meet.getUid()+"";
            result.append("分享歌单《").append(data.title()).append("》，").append(data.url())
                    .append("来自@余音Music,余音绕梁，尽善静美。 ");
        }else if (data instanceof Album) {
            Album album = (Album) data;
            trackId = album.getMid()+"";
            result.append("分享猎乐《").append(data.title()).append("》，").append(data.url())
                    .append("来自@余音Music,余音绕梁，尽善静美。 ");
        }else if (data instanceof OneSpeakingBean) {
            OneSpeakingBean speak = (OneSpeakingBean) data;
            trackId = speak.getId()+"";
            result.append("分享壹说《").append(data.title()).append("》，").append(data.url())
                    .append("来自@余音Music,余音绕梁，尽善静美。 ");
        } else if (data instanceof YinYueRenBean) {
            YinYueRenBean yinyueren = (YinYueRenBean) data;
            trackId = yinyueren.getId()+"";
            result.append("分享").append(data.title()).append("，").append(data.url())
                    .append("来自@余音Music,余音绕梁，尽善静美。 ");
        }
        return result.toString();
    }

    /**
     * Loads the cover for the item's type. A reward item's image is a local file, decoded on the
     * calling thread and shown at once. Each other listed type downloads its cover on a new
     * thread, where lineUrlToBitmap both returns the bitmap for imgBitmap and posts it to mHandler
     * for display.
     */
    private void getBitmap(Object data) {
        if (data instanceof RewardFinishBean) {
            RewardFinishBean rewardImg = (RewardFinishBean) data;
            imgBitmap = urlToBitmap(rewardImg.getSharedUrl());
            coverImg.setImageBitmap(imgBitmap);
        } else if (data instanceof YueRenBean) {
            final YueRenBean yueren = (YueRenBean) data;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The worker only assigns the field. The ImageView is updated through mHandler
                    // inside lineUrlToBitmap, because views may only be touched on the main
                    // thread.
                    imgBitmap = lineUrlToBitmap(yueren.cover());
                }
            }.start();
        }
        else if (data instanceof YinYueRenBean) {
            final YinYueRenBean yinyueren = (YinYueRenBean) data;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    imgBitmap = lineUrlToBitmap(yinyueren.cover());
                }
            }.start();
        }
        else if (data instanceof Track) {
            // Track uses getSongphoto for the bitmap, while getImageUrl uses getImage for the URL
            // form.
            final Track track = (Track) data;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    imgBitmap = lineUrlToBitmap(track.getSongphoto());
                }
            }.start();
        }else if (data instanceof MeetBean) {
            final MeetBean meet = (MeetBean) data;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    imgBitmap = lineUrlToBitmap(meet.cover());
                }
            }.start();
        }else if (data instanceof Album) {
            final Album album = (Album) data;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    imgBitmap = lineUrlToBitmap(album.cover());
                }
            }.start();
        } else if (data instanceof OneSpeakingBean) {
            final OneSpeakingBean speakingBean = (OneSpeakingBean) data;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    imgBitmap = lineUrlToBitmap(speakingBean.cover());
                }
            }.start();
        }
    }

    /**
     * 从本地文件路径读取图片，文件不存在时返回null
     */
    private Bitmap urlToBitmap(String path) {
        // Any exception is swallowed and yields null; this includes the NullPointerException that
        // a null path raises in the File constructor. decodeFile also returns null for a file it
        // cannot decode.
        Bitmap bitmap = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there.
     * Message 0x1 carries a decoded cover in obj; other codes are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1) {
                coverImg.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };


    /**
     * Downloads and decodes an image on the calling thread, so it must not run on the main thread.
     * The bitmap is posted to mHandler before it is returned, and may be null if the stream is not
     * an image. A malformed URL or an I/O failure is logged and returns null without posting.
     */
    private Bitmap lineUrlToBitmap(String urlpath) {
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            mHandler.obtainMessage(0x1, bitmap).sendToTarget();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether decoding succeeded or not; a failing close is only
            // logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Picks the URL sent with the text-only post. Track passes getImage through unchanged,
     * possibly null. The cover-based types turn a cover that StringUtils.isEmpty reports as empty
     * into "", and any unlisted type gives null.
     */
    private String getImageUrl(Object data) {
        String coverUrl = null;
        if (data instanceof Track) {
            Track track = (Track) data;
            coverUrl = track.getImage();
        } else if (data instanceof RewardFinishBean) {
            RewardFinishBean rewardFinishBean = (RewardFinishBean) data;
            rewardFinishBean.getSharedUrl();
        } else if (data instanceof YueRenBean) {
            coverUrl = ((IShareToThird) data).cover();
            if (StringUtils.isEmpty(coverUrl)) {
                coverUrl = "";
            }
        } else if (data instanceof YinYueRenBean) {
            coverUrl = ((IShareToThird) data).cover();
            if (StringUtils.isEmpty(coverUrl)) {
                coverUrl = "";
            }
        } else if (data instanceof MeetBean) {
            coverUrl = ((IShareToThird) data).cover();
            if (StringUtils.isEmpty(coverUrl)) {
                coverUrl = "";
            }
        } else if (data instanceof Album) {
            coverUrl = ((IShareToThird) data).cover();
            if (StringUtils.isEmpty(coverUrl)) {
                coverUrl = "";
            }
        } else if (data instanceof OneSpeakingBean) {
            coverUrl = ((IShareToThird) data).cover();
            if (StringUtils.isEmpty(coverUrl)) {
                coverUrl = "";
            }
        }
        return coverUrl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
