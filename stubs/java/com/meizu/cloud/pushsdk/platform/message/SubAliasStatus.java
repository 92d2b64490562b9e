package com.meizu.cloud.pushsdk.platform.message;

// Stands in for the Meizu push SDK's SubAliasStatus result; the code reads none of its fields.

public class SubAliasStatus {
}
