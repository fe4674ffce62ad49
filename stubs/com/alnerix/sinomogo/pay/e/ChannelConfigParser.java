package com.alnerix.sinomogo.pay.e;

import com.alnerix.sinomogo.oauth.ConfigReader;

/** Stand-in for the SDK's channel config parser (no SDK config file ships, see ConfigReader). */
public final class ChannelConfigParser implements ConfigReader.ParseDo {
}
