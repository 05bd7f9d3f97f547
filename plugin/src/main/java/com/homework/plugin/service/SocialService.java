/*
 * Keeps in-memory counts of unread messages and notifications, written by outside callers through
 * the setters. The has methods return true for any nonzero count, so a negative count also reads
 * as unread.
 */
package com.homework.plugin.service;

public final class SocialService {
    private int unreadMessagesCount = 0;
    private int unreadNotificationsCount = 0;

    public SocialService() {
    }

    public boolean hasUnreadMessages() {
        return unreadMessagesCount != 0;
    }

    public boolean hasUnreadNotifications() {
        return unreadNotificationsCount != 0;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    public void setUnreadNotificationsCount(int unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }
}
