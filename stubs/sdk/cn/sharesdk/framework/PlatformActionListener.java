// Stand-in for the share SDK's PlatformActionListener: hears how a share ended (here: never shared).
package cn.sharesdk.framework;

public interface PlatformActionListener {
	void onError(Platform platform, int action, Throwable error);
}
