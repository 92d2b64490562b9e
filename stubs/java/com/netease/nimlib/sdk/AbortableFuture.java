// Stands in for the NetEase IM SDK (NIM): small in-process replacement, one store shared by all accounts of this process.
package com.netease.nimlib.sdk;

public class AbortableFuture<T> extends InvocationFuture<T> {
}
