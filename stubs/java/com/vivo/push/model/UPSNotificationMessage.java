package com.vivo.push.model;

// Stands in for the vivo push SDK's notification message; the code reads none of its fields.

public class UPSNotificationMessage {
}
