/*
 * Draws the notification service's active notifications as cards stacked upward from the
 * bottom-right corner of the screen. Each card is a rounded translucent box with a colored side
 * bar, an icon, a shortened message and a draining bar. Position, fade and bar length are
 * recomputed every call from each notification's age at the service's current UI tick, so no
 * animation state is kept here and calling render once per frame is all the animation needs.
 */
package fr.galbetix.bck.client.render;

import fr.galbetix.bck.api.NotificationService;
import fr.galbetix.bck.client.theme.RobotTheme;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Renders notifications to screen with DIRECT drawing (no layer transforms!).
 */
public class NotificationRenderer {
    /**
     * Sizes and margins are in GUI pixels; each drawn card uses NOTIFICATION_HEIGHT plus GAPS of
     * vertical space, so 56 pixels per stacked notification.
     */
    private static final int NOTIFICATION_HEIGHT = 48;
    private static final int NOTIFICATION_MIN_WIDTH = 240;
    private static final int PADDING_RIGHT = 20;
    private static final int PADDING_BOTTOM = 20;
    private static final int GAPS = 8;
    private static final int CORNER_RADIUS = 8;
    private static final int SIDE_BAR_WIDTH = 4;

    /**
     * Render active notifications with direct drawing and slide-in animation.
     */
    public static void render(GuiGraphics guiGraphics, Font font, int screenWidth, int screenHeight, NotificationService service) {
        List<NotificationService.Notification> notifications = service.getActiveNotifications();
        if (notifications.isEmpty()) return;

        int currentTick = service.getUiTick();
        // yOffset is the bottom edge of the next card; it starts 20 pixels above the screen bottom
        // and moves up by one card after each drawn notification.
        int yOffset = screenHeight - PADDING_BOTTOM;

        // Draw from the last notification in the list upwards
        for (int i = notifications.size() - 1; i >= 0; i--) {
            NotificationService.Notification notif = notifications.get(i);
            int age = notif.getAge(currentTick);
            // Clamped to 1 so the divisions below never divide by zero when the duration is 0 or
            // less.
            int duration = Math.max(1, notif.durationTicks());

            // Skip expired notifications
            if (age > duration) continue;

            // Animation: slide in from right over 12 ticks
            float entryTicks = Math.min(12f, duration);
            // Both phases last 12 ticks, or the whole duration when that is shorter, so a 6-tick
            // notification fades in and out over the same 6 ticks.
            float exitTicks = Math.min(12f, duration);
            
            float entryProgress = Math.min(1f, (float) age / entryTicks);
            // Ease-out cubic: for duration 60 at age 6, progress is 0.5 and the ease is 1 - 0.5³ =
            // 0.875, so most of the motion happens early.
            float entryEase = 1f - (float) Math.pow(1f - entryProgress, 3.0);

            // Stays 0 until the last exitTicks of the duration; for duration 60 at age 54 it is
            // (54 - 48) / 12 = 0.5, cubed to an exit ease of 0.125.
            float exitProgress = Math.max(0f, (float) (age - (duration - exitTicks)) / exitTicks);
            exitProgress = Math.min(1f, exitProgress);
            float exitEase = (float) Math.pow(exitProgress, 3.0);

            // Calculate text width
            String message = notif.message();
            int textWidth = font.width(message);
            int iconWidth = font.width(notif.type().icon) + 8;
            // Width comes from the full message, not from the shortened text drawn below, plus 24
            // pixels of margin, with a 240 pixel floor.
            int notificationWidth = Math.max(NOTIFICATION_MIN_WIDTH, textWidth + iconWidth + 24);

            // Slide X animation (from right side)
            float combinedSlide = (1f - entryEase) + exitEase;
            // Sliding by the width plus 30 pushes a card past the 20 pixel right margin: a 240
            // wide card at age 0 sits at x = screenWidth - 20 - 240 + 270, ten pixels beyond the
            // right edge.
            int slideDistance = notificationWidth + 30;
            int slideOffset = (int)(combinedSlide * slideDistance);
            int x = screenWidth - PADDING_RIGHT - notificationWidth + slideOffset;
            int y = yOffset - NOTIFICATION_HEIGHT;

            // Alpha fade
            float alphaMul = entryEase * (1f - exitEase);
            // Alpha is 0 at age 0, 255 once fully entered, and falls toward 0 while exiting; every
            // color below swaps its own alpha byte for this one.
            int alpha = (int) (alphaMul * 255f);

            // Draw background - dark glassmorphism
            int bgColor = 0xFF1A1A2E;
            int bgWithAlpha = (alpha << 24) | (bgColor & 0xFFFFFF);
            ThemeRenderer.drawRoundedRect(guiGraphics, x, y, notificationWidth, NOTIFICATION_HEIGHT, bgWithAlpha, CORNER_RADIUS);

            // Draw colored left border
            int typeColor = (alpha << 24) | (notif.type().color & 0xFFFFFF);
            guiGraphics.fill(x + 1, y + 1, x + 1 + SIDE_BAR_WIDTH, y + NOTIFICATION_HEIGHT - 1, typeColor);

            // Draw border
            ThemeRenderer.drawRoundedBorder(guiGraphics, x, y, notificationWidth, NOTIFICATION_HEIGHT, (alpha / 2 << 24) | 0x555555, 1, CORNER_RADIUS);

            // Draw icon
            int textColor = (alpha << 24) | (notif.type().color & 0xFFFFFF);
            guiGraphics.drawString(font, notif.type().icon, x + 14, y + 16, textColor);

            // Draw message text
            int messageTextColor = (alpha << 24) | RobotTheme.TEXT_PRIMARY;
            // Messages over 28 characters keep their first 25 plus an ellipsis, 28 characters in
            // all.
            String displayText = message.length() > 28 ? message.substring(0, 25) + "..." : message;
            guiGraphics.drawString(font, displayText, x + 28, y + 16, messageTextColor);

            // Progress bar at bottom
            float progressWidth = (1f - exitProgress) * notificationWidth;
            int progressHeight = 2;
            int progressY = y + NOTIFICATION_HEIGHT - progressHeight - 1;
            int progressColor = (alpha << 24) | (notif.type().color & 0xFFFFFF);
            guiGraphics.fill(x + 1, progressY, x + (int)progressWidth, progressY + progressHeight, progressColor);

            // The bottom edge moves up only here, so skipped expired notifications leave no gap in
            // the stack.
            yOffset -= NOTIFICATION_HEIGHT + GAPS;

            // Stop if we've gone too high
            if (yOffset < PADDING_BOTTOM) break;
        }
    }
}
