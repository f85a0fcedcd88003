/*
 * Posts the game's reminder notifications from a broadcast receiver and schedules the next alarm.
 * The static initializer fills one row of notificationData per notification, choosing texts by the
 * device language, with resource ids stored as decimal strings. onReceive either reschedules
 * through setAlarm when a notification is dismissed, or posts the next row in the sequence 0, 1, 2
 * and wraps after the last. notificationNumber and lastNotification are kept in the "noti_saves"
 * preferences and shared by onReceive and setAlarm, where the count sets the delay of the next
 * alarm and stops scheduling after three.
 */
package sk.minotra.zombiesnguns.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Column positions inside each notificationData row; IDX_BIG_PICTURE is 2 although it is
     * declared after the icons.
     */
    public static final int IDX_ID = 0;
    public static final int IDX_SUFFIX = 1;
    public static final int IDX_LARGE_ICON = 3;
    public static final int IDX_SMALL_ICON = 4;
    public static final int IDX_BIG_PICTURE = 2;
    public static final int IDX_CONTENT_TITLE = 5;
    public static final int IDX_CONTENT_TEXT = 6;
    public static final int IDX_BIG_PICTURE_TITLE = 7;
    public static final int IDX_BIG_PICTURE_TEXT = 8;
    public static final int IDX_TICKER = 9;
    public static final int IDX_SOUND = 10;
    private static final String NOTIFICATION_DELETED_ACTION = "sk.minotra.zombiesandguns.NOTIFICATION_DELETED";
    public static final String NOTIFICATION_PREFIX_TYPE = "sk.minotra.zombiesandguns.notification.type";
    public static final String NOTIFICATION_SUFFIX_SHERIFF_COINS = "sheriff_coins";
    public static final String NOTIFICATION_SUFFIX_BOSS = "boss";
    public static final String NOTIFICATION_SUFFIX_SHERIFF_COINS2 = "sheriff_coins_2";
    public static final int NOTIFICATION_ID_SHERIFF_COINS = 0;
    public static final int NOTIFICATION_ID_BOSS = 1;
    public static final int NOTIFICATION_ID_SHERIFF_COINS2 = 2;

    /**
     * Rows are notification indexes 0 to 2 and columns are the IDX_ constants; every cell holds a
     * string, so numeric ids are parsed back with Integer.valueOf.
     */
    public static String[][] notificationData = new String[3][11];

    /**
     * Any device language outside this list keeps English texts.
     */
    private static String[] langCodes = { "en", "fr", "sk", "de", "es", "pt" };

    static {
        String activeLang = "en";

        // detect lang.
        try {
            // The loop does not stop on a match; it cannot matter, because the codes are distinct.
            for (String s : langCodes) {
                if (Locale.getDefault().getLanguage().equalsIgnoreCase(s)) {
                    activeLang = s;
                }
            }
        } catch (Exception e) {
            // keep English
        }

        // different strings that are "localized"
        String[] text1 = new String[3];
        // Position i in each text array belongs to notification row i: 0 offers 500 coins, 1 is
        // the boss taunt, and 2 offers 5000 coins.
        String[] text2 = new String[3];
        String[] text3 = new String[3];

        // fill localized strings
        if (activeLang.equalsIgnoreCase("en")) { // english
            text1[1] = "Bwahahaha!";
            text2[1] = "You are SCARED, aren't you!";
            text3[1] = "Boo! Hahaha!";
            text1[0] = "Reward for you!";
            text2[0] = "Surprise! 500 coins to help you fight the zombies!";
            text3[0] = "Free money!";
            text1[2] = "Reward for you!";
            text2[2] = "Surprise! 5000 coins to help you fight the zombies!";
            text3[2] = "Free money!";
        } else if (activeLang.equalsIgnoreCase("fr")) { // french
            text1[1] = "Bwahahaha !";
            text2[1] = "Tu as peur, tien.";
            text3[1] = "Boo! Hahaha !";
            text1[0] = "Votre r\u00e9compense!";
            text2[0] = "Surprise! 500 pi\u00e8ces pour vous aider en combat !";
            text3[0] = "Des pi\u00e8ces gratuits !";
            text1[2] = "Votre r\u00e9compense!";
            text2[2] = "Surprise! 5000 pi\u00e8ces pour vous aider en combat !";
            text3[2] = "Des pi\u00e8ces gratuits !";
        } else if (activeLang.equalsIgnoreCase("sk")) { // slovak
            text1[1] = "Buahahaha!";
            text2[1] = "Si strachoput \u010do?!";
            text3[1] = "B\u00fa\u00fa! Hahaha!";
            text1[0] = "Odmena pre teba!";
            text2[0] = "Prekvapenie! 500 minc\u00ed ako pomoc pri bojovan\u00ed!";
            text3[0] = "Peniaze zadarmo!";
            text1[2] = "Odmena pre teba!";
            text2[2] = "Prekvapenie! 5000 minc\u00ed ako pomoc pri bojovan\u00ed!";
            text3[2] = "Peniaze zadarmo!";
        } else if (activeLang.equalsIgnoreCase("de")) { // german
            text1[1] = "Bwahahaha!";
            text2[1] = "Du hast Angst, oder?";
            text3[1] = "Boo! Hahaha!";
            text1[0] = "Deine Belohnung!";
            text2[0] = "\u00dcberraschung! 500 Gulden als Hilfe beim Kampf!";
            text3[0] = "Kostenlose Gulden!";
            text1[2] = "Deine Belohnung!";
            text2[2] = "\u00dcberraschung! 5000 Gulden als Hilfe beim Kampf!";
            text3[2] = "Kostenlose Gulden!";
        } else if (activeLang.equalsIgnoreCase("es")) { // spanish
            text1[1] = "Bwahahaha!";
            text2[1] = "\u00bfTienes miedo a qu\u00e9 si?";
            text3[1] = "Boo! Hahaha!";
            text1[0] = "\u00a1Recompensa para ti!";
            text2[0] = "\u00a1Sorpresa! \u00a1500 monedas para ayudarte a luchar!";
            text3[0] = "\u00a1Dinero gratis!";
            text1[2] = "\u00a1Recompensa para ti!";
            text2[2] = "\u00a1Sorpresa! \u00a15000 monedas para ayudarte a luchar!";
            text3[2] = "\u00a1Dinero gratis!";
        } else if (activeLang.equalsIgnoreCase("pt")) { // portuguese
            text1[1] = "Bwahahaha!";
            text2[1] = "Tens medo, n\u00e3o \u00e9?";
            text3[1] = "Boo! Hahaha!";
            text1[0] = "Recompensa para voc\u00ea!";
            text2[0] = "Surpresa! 500 moedas para ajud\u00e1-lo a lutar contra os zumbis!";
            text3[0] = "Dinheiro gr\u00e1tis!";
            text1[2] = "Recompensa para voc\u00ea!";
            text2[2] = "Surpresa! 5000 moedas para ajud\u00e1-lo a lutar contra os zumbis!";
            text3[2] = "Dinheiro gr\u00e1tis!";
        }

        // first notification
        notificationData[0][IDX_ID] = String.valueOf(NOTIFICATION_ID_SHERIFF_COINS);
        notificationData[0][IDX_SUFFIX] = NOTIFICATION_SUFFIX_SHERIFF_COINS;
        notificationData[0][IDX_BIG_PICTURE] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.bigpicture_sheriff);
        notificationData[0][IDX_LARGE_ICON] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.largeicon_sheriff);
        notificationData[0][IDX_SMALL_ICON] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.smallicon_sheriff);

        notificationData[0][IDX_CONTENT_TITLE] = text1[0];
        notificationData[0][IDX_CONTENT_TEXT] = text2[0];
        notificationData[0][IDX_BIG_PICTURE_TITLE] = text1[0];
        notificationData[0][IDX_BIG_PICTURE_TEXT] = text2[0];
        notificationData[0][IDX_TICKER] = text3[0];
        // Both sheriff rows (0 and 2) share the same pictures and sound and differ only in id,
        // suffix and coin amount.
        notificationData[0][IDX_SOUND] = String.valueOf(sk.minotra.zombiesandguns.R.raw.sheriff_hello);

        // second notification
        notificationData[1][IDX_ID] = String.valueOf(NOTIFICATION_ID_BOSS);
        notificationData[1][IDX_SUFFIX] = NOTIFICATION_SUFFIX_BOSS;
        notificationData[1][IDX_BIG_PICTURE] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.bigpicture_boss);
        notificationData[1][IDX_LARGE_ICON] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.largeicon_boss);
        notificationData[1][IDX_SMALL_ICON] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.smallicon_boss);

        notificationData[1][IDX_CONTENT_TITLE] = text1[1];
        notificationData[1][IDX_CONTENT_TEXT] = text2[1];
        notificationData[1][IDX_BIG_PICTURE_TITLE] = text1[1];
        notificationData[1][IDX_BIG_PICTURE_TEXT] = text2[1];

        notificationData[1][IDX_TICKER] = text3[1];
        notificationData[1][IDX_SOUND] = String.valueOf(sk.minotra.zombiesandguns.R.raw.boss_laughter);


        // third notification
        notificationData[2][IDX_ID] = String.valueOf(NOTIFICATION_ID_SHERIFF_COINS2);
        notificationData[2][IDX_SUFFIX] = NOTIFICATION_SUFFIX_SHERIFF_COINS2;
        notificationData[2][IDX_BIG_PICTURE] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.bigpicture_sheriff);
        notificationData[2][IDX_LARGE_ICON] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.largeicon_sheriff);
        notificationData[2][IDX_SMALL_ICON] = String.valueOf(sk.minotra.zombiesandguns.R.drawable.smallicon_sheriff);

        notificationData[2][IDX_CONTENT_TITLE] = text1[2];
        notificationData[2][IDX_CONTENT_TEXT] = text2[2];
        notificationData[2][IDX_BIG_PICTURE_TITLE] = text1[2];
        notificationData[2][IDX_BIG_PICTURE_TEXT] = text2[2];
        notificationData[2][IDX_TICKER] = text3[2];
        notificationData[2][IDX_SOUND] = String.valueOf(sk.minotra.zombiesandguns.R.raw.sheriff_hello);
    }
    
    /**
     * On API level 11 and above, every row gets the app's own small icon instead of its stored
     * one; other columns come straight from the table.
     */
    public String getNotificationData(int notificationId, int idx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && idx == IDX_SMALL_ICON)
            return String.valueOf(sk.minotra.zombiesandguns.R.drawable.small_app_icon);
        return notificationData[notificationId][idx];
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // catch noti action

        ObscuredSharedPreferences notiPref = new ObscuredSharedPreferences(context,
                 context.getSharedPreferences("noti_saves", Context.MODE_PRIVATE));
        // Number of notifications posted since the last wrap; setAlarm reads it to choose the
        // delay.
        int notificationNumber = notiPref.getInt("notificationNumber", 0);
        int lastNotification = notiPref.getInt("lastNotification", -1);

        // The dismissal broadcast built below carries no extras, so on that path the level is -1
        // when it is handed to setAlarm.
        int currentLevel = intent.getIntExtra("Levels.currentLevel", -1);

        if (intent.getAction() != null && intent.getAction().equals(NOTIFICATION_DELETED_ACTION)) {
            // user deleted notification, so lets have another instance...
            setAlarm(context, currentLevel);
        } else {
            // next notification in sequence, wrapping around after the last one
            int selectedNotiIndex = lastNotification + 1;
            // Example: with lastNotification 2 the index becomes 3, which wraps to 0, and both
            // counters are reset and committed before posting.
            if (selectedNotiIndex > 2) {
                selectedNotiIndex = 0;
                notificationNumber = 0;
                ObscuredSharedPreferences.Editor editor = notiPref.edit();
                editor.putInt("notificationNumber", 0);
                editor.putInt("lastNotification", -1);
                editor.commit();
            }

            // - #1 INTENT when clicking on notification
            Intent startAppIntent = new Intent(context, InlogicMidletActivity.class);
            // The suffix tells the started activity which notification the player tapped.
            startAppIntent.putExtra(NOTIFICATION_PREFIX_TYPE, getNotificationData(selectedNotiIndex, IDX_SUFFIX));
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            System.out.println("##############MAKING NOTI WITH SUFFIX: " + getNotificationData(selectedNotiIndex, IDX_SUFFIX));
            // Using the row index as request code gives each of the three notifications its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the suffix extra on reuse.
            PendingIntent startAppPendingIntent = PendingIntent.getActivity(context, selectedNotiIndex, startAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // - #2 BIG PICTURE AND LARGE ICON
            Bitmap bitmapBigPicture = BitmapFactory.decodeResource(context.getResources(),
                    Integer.valueOf(getNotificationData(selectedNotiIndex, IDX_BIG_PICTURE)));
            // Large icon and big picture are drawn from the row's own drawables, decoded at full
            // size.
            Bitmap bitmapLargeIcon = BitmapFactory.decodeResource(context.getResources(),
                    Integer.valueOf(getNotificationData(selectedNotiIndex, IDX_LARGE_ICON)));

            // #3 DELETE INTENT
            Intent deleteIntent = new Intent(NOTIFICATION_DELETED_ACTION);
            // One shared dismissal PendingIntent (request code 0) serves all three notifications,
            // so dismissing any of them takes the reschedule path.
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);

            // - #4 NOTIFICATION VIA BigPictureStyle
            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
            notiStyle.setBigContentTitle(getNotificationData(selectedNotiIndex, IDX_BIG_PICTURE_TITLE));
            notiStyle.setSummaryText(getNotificationData(selectedNotiIndex, IDX_BIG_PICTURE_TEXT));
            notiStyle.bigPicture(bitmapBigPicture);

            // setAutoCancel removes the notification on tap without sending the delete intent, so
            // only a manual dismissal triggers setAlarm.
            Notification noti = new NotificationCompat.Builder(context)
                    .setContentTitle(getNotificationData(selectedNotiIndex, IDX_CONTENT_TITLE))
                    .setContentText(getNotificationData(selectedNotiIndex, IDX_CONTENT_TEXT))
                    .setSmallIcon(Integer.valueOf(getNotificationData(selectedNotiIndex, IDX_SMALL_ICON)))
                    .setLargeIcon(bitmapLargeIcon).setTicker(getNotificationData(selectedNotiIndex, IDX_TICKER))
                    .setWhen(System.currentTimeMillis()).setContentIntent(startAppPendingIntent).setAutoCancel(true)
                    .setStyle(notiStyle).setDeleteIntent(pendingDeleteIntent).build();

            NotificationManager myNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Tag plus id identifies the notification; for the boss row this is the tag
            // "sk.minotra.zombiesandguns.notification.type.boss" with id 1, so posting the same
            // row again replaces it.
            myNotificationManager.notify(
                    NOTIFICATION_PREFIX_TYPE + "." + getNotificationData(selectedNotiIndex, IDX_SUFFIX),
                    Integer.valueOf(getNotificationData(selectedNotiIndex, IDX_ID)),
                    noti);

            // save notification state

            notificationNumber++;
            // The counter and the index are committed after posting, so the next broadcast moves
            // on to the following row.
            ObscuredSharedPreferences.Editor editor = notiPref.edit();
            editor.putInt("notificationNumber", notificationNumber);
            editor.putInt("lastNotification", selectedNotiIndex);
            editor.commit();
        }
    }

    /**
     * Returns a value from 0 to max - 1: the remainder of nextInt lies between -(max - 1) and max
     * - 1, and abs folds it into that range; max 0 or 1 gives 0 and avoids division by zero.
     */
    public static final int getRandomUInt(Random rand, int max) {
        if (max == 1 || max == 0)
            return 0;
        else
            return Math.abs(rand.nextInt() % max);
    }

    @SuppressLint("InlinedApi")
    public Bitmap getCorrectResizedBitmap(Context context, Bitmap input) {
        Resources resources = context.getResources();
        // Dimensions are the platform's large-icon size in pixels, truncated to int; scaling is
        // done without filtering.
        float height = resources.getDimension(android.R.dimen.notification_large_icon_height);
        float width = resources.getDimension(android.R.dimen.notification_large_icon_width);
        return Bitmap.createScaledBitmap(input, (int) width, (int) height, false);
    }

    public void setAlarm(Context context, int currentLevel) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intneti1 = new Intent("sk.minotra.zombiesandguns.START_GAME_NOTIFICATION");
        intneti1.putExtra("Levels.currentLevel", currentLevel);
        // Request code 0 and no flags, so repeated calls build a PendingIntent for the same
        // start-game action each time.
        PendingIntent pis1 = PendingIntent.getBroadcast(context, 0, intneti1, 0);
        Calendar caln1 = Calendar.getInstance();

        caln1.setTimeInMillis(System.currentTimeMillis());

        // state
        ObscuredSharedPreferences notiPref = new ObscuredSharedPreferences(context,
                 context.getSharedPreferences("noti_saves", Context.MODE_PRIVATE));
        // The count is read fresh, so a commit made in onReceive before this call changes the
        // delay chosen.
        int notificationNumber = notiPref.getInt("notificationNumber", 0);
        // limit
        if (notificationNumber == 0) {
            // Worked delays: count 0 gives 24 hours, count 1 gives 48 and count 2 gives 120 (24 +
            // 96); a higher count leaves caln1 null and no alarm is set.
            caln1.add(Calendar.HOUR, 24);
        } else if (notificationNumber == 1) {
            caln1.add(Calendar.HOUR, 48);
        } else if (notificationNumber == 2) {
            caln1.add(Calendar.HOUR, 24 + 96);
        } else
            caln1 = null;

        // RTC_WAKEUP fires at wall-clock time and wakes the device to deliver the start-game
        // broadcast.
        if (caln1 != null)
            am.set(AlarmManager.RTC_WAKEUP, caln1.getTimeInMillis(), pis1);
    }
}
