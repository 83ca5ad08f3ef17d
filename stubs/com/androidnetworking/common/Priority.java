/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
 * only the members this app calls. Requests are sent whatever their priority.
 */
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
