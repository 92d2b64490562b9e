// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk;

/** The stand-in reads no options. */
public class SDKOptions {
}
