package ads;

import com.google.android.gms.ads.VideoController;

//视频生命周期回调
public final class VideoLifecycleAdapter extends VideoController.VideoLifecycleCallbacks {
}
