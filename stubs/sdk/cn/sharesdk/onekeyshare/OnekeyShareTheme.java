// Stand-in for ShareSDK's OnekeyShare (social share service, can't be had here): the panel theme.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
