package com.lanmenix.FarmUp.wxapi;

import com.alnerix.sinomogo.connect.openapi.WeChatBackActivity;

/**
 * The screen WeChat calls back after a share: WeChat opens <package>.wxapi.WXEntryActivity, so the name
 * and place are fixed. WeChatBackActivity turns the answer into the share result broadcast.
 */
public class WXEntryActivity extends WeChatBackActivity {
}
