/*
 * Stand-in for the UC game SDK's event receiver base class: the game subclasses it and marks its
 * handlers with @Subscribe(event = N); UCGameSdk (stand-in) calls them.
 */
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver {
}
