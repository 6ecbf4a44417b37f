/*
 * Seeds a local caption table with default display texts, keyed by control name, in the user's
 * chosen culture. subStart reads the culture from the private preferences file spUserSettings and
 * binds a DBHelper to the given context. It then runs one block per key in a fixed order: look up
 * rows for that key, and insert the en-AU, zh-CN or ms-MY text only when none exist. subCount
 * counts each lookup's rows and closes its cursor, so a block needs no cleanup of its own. The
 * static fields are reassigned on every call, so they always reflect the context passed most
 * recently.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;

import java.text.ParseException;

public class SystemUpdate extends AppCompatActivity {
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;

    /**
     * Every call rebinds the three static fields to the passed context, so the preferences and
     * database used are always those of that context, not of this activity instance. After that
     * the method runs a straight sequence of lookup-then-maybe-insert steps with no early exit.
     */
    public void subStart( final Context context ) throws ParseException {
        // MODE_PRIVATE is inherited from Context through the activity superclass. The culture is
        // read from the preferences file with this name, so a setting stored under another file
        // name or key is not seen here and the default applies.
        spUserSettings = context.getSharedPreferences( "spUserSettings", MODE_PRIVATE );
        spSystemProcedure = new SystemProcedure();
        // A new helper is made on each call; every lookup and insert below goes through this one
        // instance.
        dbHelper = new DBHelper( context );

        // When the preference is missing, the culture falls back to en-AU. Each switch matches the
        // value with exact String equality, so spelling and case must be exact: en-au or zh-cn
        // would match no case.
        String strCulture = spUserSettings.getString( "strCulture", "en-AU" );
        Cursor csrCursor;
        // Every block reuses this one variable, and a switch assigns it only for the three listed
        // cultures. With any other culture, each insert stores the text left over from the last
        // assignment; the first insert stores this initial value.
        String strCaptionText = "";

        // Each key follows the same pattern: fetch the rows whose control column equals the key,
        // then insert only if none came back. The key sits inside single quotes in the filter
        // text, so a key must never contain a quote itself. Example: on a second run the
        // DEBTAGINGSUMMARY row is found, the count is 1, and nothing is written.
        csrCursor = dbHelper.getData( "caption", "WHERE control='DEBTAGINGSUMMARY'" );
        // subCount closes this cursor after counting it, so from here csrCursor holds a closed
        // cursor until it is reassigned for the last key.
        if ( subCount( csrCursor ) == 0 )
        {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Debt Aging Summary";
                    break;
                case "zh-CN":
                    strCaptionText = "债务老化摘要";
                    break;
                case "ms-MY":
                    strCaptionText = "Ringkasan Hutang Penuaan";
                    break;
            }
            // The insert runs only inside the zero-count branch, which keeps at most one row per
            // key from this method across repeated runs. It also leaves stored text alone if the
            // culture changes later: a caption first stored in zh-CN stays in Chinese after the
            // user switches to ms-MY.
            dbHelper.insertCaption( "DEBTAGINGSUMMARY", strCaptionText );
        }

        // From here on, the lookup cursor goes straight into subCount instead of into a variable,
        // so subCount is the only place each of these cursors is closed.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='CUSTOMERSERVICE'" ) ) == 0 ){
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Customer Service";
                    break;
                case "zh-CN":
                    strCaptionText = "客户服务";
                    break;
                case "ms-MY":
                    strCaptionText = "Khidmat Pelanggan";
                    break;
            }
            dbHelper.insertCaption( "CUSTOMERSERVICE", strCaptionText );
        }

        // Worked case: the culture is ms-MY and no TENANCYSTATUS row exists. The count is 0, the
        // ms-MY case sets Keadaan Penyewaan, and that text is stored under this key.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='TENANCYSTATUS'" ) ) == 0 )
        {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Tenancy Status";
                    break;
                case "zh-CN":
                    strCaptionText = "租赁状况";
                    break;
                case "ms-MY":
                    strCaptionText = "Keadaan Penyewaan";
                    break;
            }
            dbHelper.insertCaption( "TENANCYSTATUS", strCaptionText );
        }

        // Only the text for the current culture is ever stored; the other two strings in the
        // switch never reach the table on this run.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='SYSTEMJOURNAL'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "System Journal";
                    break;
                case "zh-CN":
                    strCaptionText = "系统应作记录";
                    break;
                case "ms-MY":
                    strCaptionText = "Sistem Jurnal";
                    break;
            }
            dbHelper.insertCaption( "SYSTEMJOURNAL", strCaptionText );
        }

        // The check is done per key, so a table that already holds some captions receives only the
        // ones it lacks. Here LEAVEAPPROVAL is inserted even if every earlier key was already
        // present.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='LEAVEAPPROVAL'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Leave Approval";
                    break;
                case "zh-CN":
                    strCaptionText = "休假申请审批";
                    break;
                case "ms-MY":
                    strCaptionText = "Cuti Kebenaran";
                    break;
            }
            dbHelper.insertCaption( "LEAVEAPPROVAL", strCaptionText );
        }

        // Worked case: with zh-CN and no NOTSOLD row, the lookup returns 0 rows, the zh-CN case
        // sets 未售, and one row is added for this key.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='NOTSOLD'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Not Sold";
                    break;
                case "zh-CN":
                    strCaptionText = "未售";
                    break;
                case "ms-MY":
                    strCaptionText = "Belum Dijual";
                    break;
            }
            dbHelper.insertCaption( "NOTSOLD", strCaptionText );
        }

        // Each block's lookup runs after the previous block's insert. This matters only for checks
        // that repeat a key, which then see the row just written.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='BOOKING'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Booking";
                    break;
                case "zh-CN":
                    strCaptionText = "预订";
                    break;
                case "ms-MY":
                    strCaptionText = "Tempahan";
                    break;
            }
            dbHelper.insertCaption( "BOOKING", strCaptionText );
        }

        // The en-AU text here is the same as the key. It is still stored as its own value, because
        // the key is used only to find the row and is never used as the display text.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='SPA'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "SPA";
                    break;
                case "zh-CN":
                    strCaptionText = "买卖合同";
                    break;
                case "ms-MY":
                    strCaptionText = "Kontrak Jualan";
                    break;
            }
            dbHelper.insertCaption( "SPA", strCaptionText );
        }

        // Like every block, this one only adds a caption when none exists. Editing the strings
        // here therefore changes nothing on a device whose table already holds LOGGINGIN.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='LOGGINGIN'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Logging in";
                    break;
                case "zh-CN":
                    strCaptionText = "正在登录";
                    break;
                case "ms-MY":
                    strCaptionText = "Tengah di login";
                    break;
            }
            dbHelper.insertCaption( "LOGGINGIN", strCaptionText );
        }

        // Worked case: with en-AU and the row absent, Logging out is inserted under LOGGINGOUT. A
        // run right after that finds 1 row and skips the switch entirely.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='LOGGINGOUT'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Logging out";
                    break;
                case "zh-CN":
                    strCaptionText = "正在注销";
                    break;
                case "ms-MY":
                    strCaptionText = "Tengah di logout";
                    break;
            }
            dbHelper.insertCaption( "LOGGINGOUT", strCaptionText );
        }

        // The switch is evaluated only after a zero count, so on a fully seeded table no text is
        // chosen for any key and the method does only lookups.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='SETTINGS'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Settings";
                    break;
                case "zh-CN":
                    strCaptionText = "设置";
                    break;
                case "ms-MY":
                    strCaptionText = "Tetapan";
                    break;
            }
            dbHelper.insertCaption( "SETTINGS", strCaptionText );
        }

        // Stored under PLEASEWAIT exactly. The key with trailing dots further down is matched by
        // equality on the whole text, so it is a separate row.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='PLEASEWAIT'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Please wait";
                    break;
                case "zh-CN":
                    strCaptionText = "请稍候";
                    break;
                case "ms-MY":
                    strCaptionText = "Sila tunggu";
                    break;
            }
            dbHelper.insertCaption("PLEASEWAIT", strCaptionText);
        }

        // Worked case: with ms-MY and no DATEINPUT row, Tarikh Input is stored; with the row
        // already present, the count is at least 1 and no insert happens.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='DATEINPUT'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Date Input";
                    break;
                case "zh-CN":
                    strCaptionText = "输入日期";
                    break;
                case "ms-MY":
                    strCaptionText = "Tarikh Input";
                    break;
            }
            dbHelper.insertCaption( "DATEINPUT", strCaptionText );
        }

        // The table is checked by key alone, never by text, so a row holding different wording for
        // COMPLETE still counts as present and is not replaced.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='COMPLETE'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Complete";
                    break;
                case "zh-CN":
                    strCaptionText = "完成";
                    break;
                case "ms-MY":
                    strCaptionText = "Menyelesaikan";
                    break;
            }
            dbHelper.insertCaption( "COMPLETE", strCaptionText );
        }

        // A colon inside the quoted literal is plain text to the filter, so the whole key, prefix
        // included, must match. A lookup for NOINTERNETCONNECTION alone would not find this row.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='ERRMSG:NOINTERNETCONNECTION'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "No active network connection found";
                    break;
                case "zh-CN":
                    strCaptionText = "未找到有效的网络连接";
                    break;
                case "ms-MY":
                    strCaptionText = "Tiada sambungan rangkaian aktif yang terdapat";
                    break;
            }
            dbHelper.insertCaption("ERRMSG:NOINTERNETCONNECTION", strCaptionText);
        }

        // Worked case: with zh-CN and no CONNECTIONPROBLEM row, 互联网连接 is inserted. The stored
        // value is whichever case matched, not the key.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='CONNECTIONPROBLEM'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Internet Connectivity";
                    break;
                case "zh-CN":
                    strCaptionText = "互联网连接";
                    break;
                case "ms-MY":
                    strCaptionText = "Kesambungan Internet";
                    break;
            }
            dbHelper.insertCaption( "CONNECTIONPROBLEM", strCaptionText );
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='RECONNECT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Connect Again";
                    break;
                case "zh-CN":
                    strCaptionText = "再次连接";
                    break;
                case "ms-MY":
                    strCaptionText = "Sambung semula";
                    break;
            }
            dbHelper.insertCaption( "RECONNECT", strCaptionText );
        }

        // This key is separate from ERRMSG:NOINTERNETCONNECTION, even though the zh-CN texts are
        // identical. Each key gets its own row, so changing one block does not affect the other.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='NOINTERNETCONNECTIONAVAILABLE'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Internet connection not available";
                    break;
                case "zh-CN":
                    strCaptionText = "未找到有效的网络连接";
                    break;
                case "ms-MY":
                    strCaptionText = "Sambungan Internet tidak tersedia";
                    break;
            }
            dbHelper.insertCaption( "NOINTERNETCONNECTIONAVAILABLE", strCaptionText );
        }

        // Worked case: with en-AU and NEXT missing, the count is 0 and Next is stored. If NEXT
        // already existed in any language, nothing changes.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='NEXT'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Next";
                    break;
                case "zh-CN":
                    strCaptionText = "下一步";
                    break;
                case "ms-MY":
                    strCaptionText = "Seterusnya";
                    break;
            }
            dbHelper.insertCaption( "NEXT", strCaptionText );
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='ALLSTATUS'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "All Status";
                    break;
                case "zh-CN":
                    strCaptionText = "所有状态";
                    break;
                case "ms-MY":
                    strCaptionText = "Semua Status";
                    break;
            }
            dbHelper.insertCaption("ALLSTATUS", strCaptionText);
        }

        // A later culture change never translates this row again. Only a table that lacks
        // ACTIVENESS gets the text chosen here.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='ACTIVENESS'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Activeness";
                    break;
                case "zh-CN":
                    strCaptionText = "活跃性";
                    break;
                case "ms-MY":
                    strCaptionText = "Keaktifan";
                    break;
            }
            dbHelper.insertCaption("ACTIVENESS", strCaptionText);
        }

        // The assignee and observer keys form parallel pairs: a short label and a full question
        // prompt for each. Each member of a pair has its own lookup, so one can be present while
        // the other is inserted.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='REMOVEASSIGNEE'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Remove Assignee";
                    break;
                case "zh-CN":
                    strCaptionText = "解除委托人";
                    break;
                case "ms-MY":
                    strCaptionText = "Keluarkan Penerima";
                    break;
            }
            dbHelper.insertCaption("REMOVEASSIGNEE", strCaptionText);
        }

        // The prompt is stored as one complete sentence, question mark included. The lookup
        // compares only the key, so rewording the sentence here reaches only tables that do not
        // yet hold REMOVEASSIGNEEPROMPT.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='REMOVEASSIGNEEPROMPT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Are you sure you want to remove this assignee from the task?";
                    break;
                case "zh-CN":
                    strCaptionText = "你确定要删除该任务此委托人？";
                    break;
                case "ms-MY":
                    strCaptionText = "Adakah anda pasti anda mahu mengeluarkan penugasan ini dari tugas?";
                    break;
            }
            dbHelper.insertCaption("REMOVEASSIGNEEPROMPT", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='REMOVEOBSERVER'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Remove Observer";
                    break;
                case "zh-CN":
                    strCaptionText = "解除观察者";
                    break;
                case "ms-MY":
                    strCaptionText = "Keluarkan Pemerhati";
                    break;
            }
            dbHelper.insertCaption("REMOVEOBSERVER", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='REMOVEOBSERVERPROMPT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Are you sure you want to remove this observer from the task?";
                    break;
                case "zh-CN":
                    strCaptionText = "你确定要删除该任务此观察者？";
                    break;
                case "ms-MY":
                    strCaptionText = "Adakah anda pasti anda mahu mengeluarkan pemerhati tugas ini dari tugas?";
                    break;
            }
            dbHelper.insertCaption("REMOVEOBSERVERPROMPT", strCaptionText);
        }

        // These texts start in lower case and end with a full stop. They are stored exactly as
        // written, since nothing between the switch and the insert trims or recases them.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='REDHD:REMOVEDASASSIGNEE'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "has been removed as assignee.";
                    break;
                case "zh-CN":
                    strCaptionText = "已被删除委托人。";
                    break;
                case "ms-MY":
                    strCaptionText = "telah dipadam sebagai penugasan.";
                    break;
            }

            dbHelper.insertCaption("REDHD:REMOVEDASASSIGNEE", strCaptionText);
        }

        // Same pattern as the assignee text above. Worked case: ms-MY with no row stores telah
        // dipadam sebagai Pemerhati., trailing stop included.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='REDHD:REMOVEDASOBSERVER'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "has been removed as observer.";
                    break;
                case "zh-CN":
                    strCaptionText = "已被删除观察者。";
                    break;
                case "ms-MY":
                    strCaptionText = "telah dipadam sebagai Pemerhati.";
                    break;
            }

            dbHelper.insertCaption("REDHD:REMOVEDASOBSERVER", strCaptionText);
        }

        // Keys with the REDHD: prefix are matched whole, as with the ERRMSG: key, so the prefix is
        // part of the row's identity.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='REDHD:ASSIGNEEREMOVALNOTAUTHORIZED'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Removal of the selected assignee is not authorized. Cannot proceed.";
                    break;
                case "zh-CN":
                    strCaptionText = "删除所选择的委托人未被授权。无法继续。";
                    break;
                case "ms-MY":
                    strCaptionText = "Pembuangan penugasan yang dipilih tidak dibenarkan. Tidak dapat meneruskan.";
                    break;
            }

            dbHelper.insertCaption("REDHD:ASSIGNEEREMOVALNOTAUTHORIZED", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='REDHD:OBSERVERREMOVALNOTAUTHORIZED'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Removal of the selected observer is not authorized. Cannot proceed.";
                    break;
                case "zh-CN":
                    strCaptionText = "删除所选择的观察员未被授权。无法继续。";
                    break;
                case "ms-MY":
                    strCaptionText = "Pembuangan pemerhati yang dipilih tidak dibenarkan. Tidak dapat meneruskan.";
                    break;
            }

            dbHelper.insertCaption("REDHD:OBSERVERREMOVALNOTAUTHORIZED", strCaptionText);
        }

        // Worked case: with zh-CN and the row absent, the single Chinese sentence for this key is
        // inserted. With en-AU, the English sentence of three clauses is stored instead.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='REDHD:ASSIGNEEEXISTS'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Assignee exists. Please ensure you have selected the correct user. Cannot proceed.";
                    break;
                case "zh-CN":
                    strCaptionText = "差遣人存在。请确保你选择了正确的用户。无法继续。";
                    break;
                case "ms-MY":
                    strCaptionText = "Pegawai tugasan wujud. Sila pastikan anda telah memilih pengguna yang betul. Tidak dapat meneruskan.";
                    break;
            }

            dbHelper.insertCaption("REDHD:ASSIGNEEEXISTS", strCaptionText);
        }

        // Worked case: with ms-MY and no SORTBY row, Disusun Mengikut is stored. A second call
        // counts 1 row and leaves it.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='SORTBY'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Sort By";
                    break;
                case "zh-CN":
                    strCaptionText = "排序方式";
                    break;
                case "ms-MY":
                    strCaptionText = "Disusun Mengikut";
                    break;
            }
            dbHelper.insertCaption("SORTBY", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='EVENTDSCP'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Event Description";
                    break;
                case "zh-CN":
                    strCaptionText = "事件描述";
                    break;
                case "ms-MY":
                    strCaptionText = "Penerangan Acara";
                    break;
            }
            dbHelper.insertCaption("EVENTDSCP", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='DOCUMENTSTATUS'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Document Status";
                    break;
                case "zh-CN":
                    strCaptionText = "文件状态";
                    break;
                case "ms-MY":
                    strCaptionText = "Status Dokumen";
                    break;
            }
            dbHelper.insertCaption("DOCUMENTSTATUS", strCaptionText);
        }

        // Each culture's text here is a complete question that mentions Google Drive. Only the one
        // matching strCulture is kept, and rewording it affects only tables missing this key.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='OPENINGOOGLEDRIVEONLINEPDF'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "PDF tool not installed in your device. Do you want to open this file using Google Drive online PDF reader?";
                    break;
                case "zh-CN":
                    strCaptionText = "PDF工具未安装在您的设备中。 要使用GoogleDrivePDF阅读器打开此文件吗？";
                    break;
                case "ms-MY":
                    strCaptionText = "Alat PDF tidak dipasang dalam device anda. Adakah anda ingin buka fail ini menggunakan Google Drive pembaca PDF dalam talian?";
                    break;
            }
            dbHelper.insertCaption("OPENINGOOGLEDRIVEONLINEPDF", strCaptionText);
        }

        // Worked case: with en-AU the stored value is Yes, and with ms-MY it is Benar. Its
        // counterpart ALLOWNO is checked separately, so each can be seeded on a different run.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='ALLOWYES'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Yes";
                    break;
                case "zh-CN":
                    strCaptionText = "是";
                    break;
                case "ms-MY":
                    strCaptionText = "Benar";
                    break;
            }
            dbHelper.insertCaption("ALLOWYES", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='ALLOWNO'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "No";
                    break;
                case "zh-CN":
                    strCaptionText = "否";
                    break;
                case "ms-MY":
                    strCaptionText = "Tidak Dibenar";
                    break;
            }
            dbHelper.insertCaption("ALLOWNO", strCaptionText);
        }

        // The order of keys only sets the order of inserts. On a fresh table this block adds its
        // row after all the keys above it.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='DOWNLOADINGFILE'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Downloading file";
                    break;
                case "zh-CN":
                    strCaptionText = "正在下载文件";
                    break;
                case "ms-MY":
                    strCaptionText = "Memuat turun fail";
                    break;
            }
            dbHelper.insertCaption("DOWNLOADINGFILE", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='FILEATTACHMENT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "File Attachment";
                    break;
                case "zh-CN":
                    strCaptionText = "文件附件";
                    break;
                case "ms-MY":
                    strCaptionText = "Lampiran Fail";
                    break;
            }
            dbHelper.insertCaption("FILEATTACHMENT", strCaptionText);
        }

        // Worked case: with zh-CN and NEWTASK missing, 新任务 is stored. On a table that already has
        // it, the lookup returns 1 row and the switch is skipped.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='NEWTASK'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "New Task";
                    break;
                case "zh-CN":
                    strCaptionText = "新任务";
                    break;
                case "ms-MY":
                    strCaptionText = "Tugas Baru";
                    break;
            }
            dbHelper.insertCaption("NEWTASK", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='ASSIGNUSER'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Assign User";
                    break;
                case "zh-CN":
                    strCaptionText = "委任者";
                    break;
                case "ms-MY":
                    strCaptionText = "Pegawai Tugasan";
                    break;
            }
            dbHelper.insertCaption("ASSIGNUSER", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='ALLEMPLOYEES'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "All Employees";
                    break;
                case "zh-CN":
                    strCaptionText = "所有员工";
                    break;
                case "ms-MY":
                    strCaptionText = "Semua Kakitangan";
                    break;
            }
            dbHelper.insertCaption("ALLEMPLOYEES", strCaptionText);
        }

        // ITEMCOUNT and AMOUNTSUM are independent keys. A table holding one still gets the other
        // if it is missing.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='ITEMCOUNT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Item Count";
                    break;
                case "zh-CN":
                    strCaptionText = "项目数量";
                    break;
                case "ms-MY":
                    strCaptionText = "Bilangan Item";
                    break;
            }
            dbHelper.insertCaption("ITEMCOUNT", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='AMOUNTSUM'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Amount Sum";
                    break;
                case "zh-CN":
                    strCaptionText = "数目总额";
                    break;
                case "ms-MY":
                    strCaptionText = "Jumlah Kiraan";
                    break;
            }
            dbHelper.insertCaption("AMOUNTSUM", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='DASHBOARDREADING'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Dashboard Reading";
                    break;
                case "zh-CN":
                    strCaptionText = "仪表板数字";
                    break;
                case "ms-MY":
                    strCaptionText = "Bacaan Papan Pemuka";
                    break;
            }
            dbHelper.insertCaption("DASHBOARDREADING", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='NOTHING'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Nothing";
                    break;
                case "zh-CN":
                    strCaptionText = "毫无";
                    break;
                case "ms-MY":
                    strCaptionText = "Tiada";
                    break;
            }
            dbHelper.insertCaption("NOTHING", strCaptionText);
        }

        // The en-AU string is stored character for character, and the key LATESTBALANCE is only
        // the lookup value. The two are never compared.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='LATESTBALANCE'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Lastest Balance";
                    break;
                case "zh-CN":
                    strCaptionText = "最新余额";
                    break;
                case "ms-MY":
                    strCaptionText = "Baki Terkini";
                    break;
            }
            dbHelper.insertCaption("LATESTBALANCE", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='CASHBANK'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Cash & Bank";
                    break;
                case "zh-CN":
                    strCaptionText = "现金与银行";
                    break;
                case "ms-MY":
                    strCaptionText = "Tunai & Bank";
                    break;
            }
            dbHelper.insertCaption("CASHBANK", strCaptionText);
        }

        // SMARTOFFICE and the later key SO receive the same three texts, but as distinct keys they
        // produce two rows. Changing one block leaves the other row's text unchanged.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='SMARTOFFICE'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Smart Office";
                    break;
                case "zh-CN":
                    strCaptionText = "智能办公室";
                    break;
                case "ms-MY":
                    strCaptionText = "Pejabat Smart";
                    break;
            }
            dbHelper.insertCaption("SMARTOFFICE", strCaptionText);
        }

        // The two dots are part of the key, so this lookup does not match the PLEASEWAIT row
        // stored earlier. Both rows can exist side by side.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='PLEASEWAIT..'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Please wait..";
                    break;
                case "zh-CN":
                    strCaptionText = "请稍候..";
                    break;
                case "ms-MY":
                    strCaptionText = "Sila tunggu..";
                    break;
            }
            dbHelper.insertCaption("PLEASEWAIT..", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='DASHBOARD'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Dashboard";
                    break;
                case "zh-CN":
                    strCaptionText = "仪表板";
                    break;
                case "ms-MY":
                    strCaptionText = "Papan Pemuka";
                    break;
            }
            dbHelper.insertCaption("DASHBOARD", strCaptionText);
        }

        // Worked case: with ms-MY and the key absent, Kelulusan Perbelanjaan is inserted under
        // EXPENSESAPPROVAL.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='EXPENSESAPPROVAL'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Expenses Approval";
                    break;
                case "zh-CN":
                    strCaptionText = "费用核准";
                    break;
                case "ms-MY":
                    strCaptionText = "Kelulusan Perbelanjaan";
                    break;
            }
            dbHelper.insertCaption("EXPENSESAPPROVAL", strCaptionText);
        }

        // The key OICSUBMIT and its stored text Submit By share no wording. Code that shows this
        // caption must look it up by the key as written here.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='OICSUBMIT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Submit By";
                    break;
                case "zh-CN":
                    strCaptionText = "提交者";
                    break;
                case "ms-MY":
                    strCaptionText = "Hantar Oleh";
                    break;
            }
            dbHelper.insertCaption("OICSUBMIT", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='RECEIPT'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Receipt";
                    break;
                case "zh-CN":
                    strCaptionText = "收据";
                    break;
                case "ms-MY":
                    strCaptionText = "Resit";
                    break;
            }
            dbHelper.insertCaption("RECEIPT", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='TENANCYSTATUS'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Tenancy Status";
                    break;
                case "zh-CN":
                    strCaptionText = "租赁状态";
                    break;
                case "ms-MY":
                    strCaptionText = "Status Penyewaan";
                    break;
            }
            dbHelper.insertCaption("TENANCYSTATUS", strCaptionText);
        }

        // Worked case: with en-AU and no SALESQUOTATION row, the count is 0 and Sales Quotation is
        // stored.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='SALESQUOTATION'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Sales Quotation";
                    break;
                case "zh-CN":
                    strCaptionText = "销售报价";
                    break;
                case "ms-MY":
                    strCaptionText = "Sebutharga Jualan";
                    break;
            }
            dbHelper.insertCaption("SALESQUOTATION", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='MENUOPTION'" ) ) == 0 ) {
            switch (strCulture) {
                case "en-AU":
                    strCaptionText = "Menu Option";
                    break;
                case "zh-CN":
                    strCaptionText = "菜单选项";
                    break;
                case "ms-MY":
                    strCaptionText = "Pilihan Menu";
                    break;
            }
            dbHelper.insertCaption("MENUOPTION", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='PURCHASEAPPROVAL'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Purchase Approval";
                    break;
                case "zh-CN":
                    strCaptionText = "采购批准";
                    break;
                case "ms-MY":
                    strCaptionText = "Kelulusan Pembelian";
                    break;
            }
            dbHelper.insertCaption("PURCHASEAPPROVAL", strCaptionText);
        }

        // Worked case: with zh-CN and this key missing, 应付帐款总结 is inserted. Once stored, later
        // runs leave it as it is.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='ACCOUNTSPAYABLESUMMARY'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Accounts Payable Summary";
                    break;
                case "zh-CN":
                    strCaptionText = "应付帐款总结";
                    break;
                case "ms-MY":
                    strCaptionText = "Ringkasan Akaun Di Bayar";
                    break;
            }
            dbHelper.insertCaption("ACCOUNTSPAYABLESUMMARY", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='SO'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Smart Office";
                    break;
                case "zh-CN":
                    strCaptionText = "智能办公室";
                    break;
                case "ms-MY":
                    strCaptionText = "Pejabat Smart";
                    break;
            }
            dbHelper.insertCaption("SO", strCaptionText);
        }

        // Same lookup-then-insert step as the rest: the count is taken and the cursor closed
        // before any insert, so no cursor is open while the row is written.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='CONNECTIONERROR'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Connection Error";
                    break;
                case "zh-CN":
                    strCaptionText = "连接错误";
                    break;
                case "ms-MY":
                    strCaptionText = "Ralat Sambungan";
                    break;
            }
            dbHelper.insertCaption("CONNECTIONERROR", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='SERVERCONNECTIONPROBLEM'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Server Connection Problem";
                    break;
                case "zh-CN":
                    strCaptionText = "总机连接问题";
                    break;
                case "ms-MY":
                    strCaptionText = "Masalah Sambungan Server";
                    break;
            }
            dbHelper.insertCaption("SERVERCONNECTIONPROBLEM", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='RECONNECT'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Reconnect";
                    break;
                case "zh-CN":
                    strCaptionText = "重新连接";
                    break;
                case "ms-MY":
                    strCaptionText = "Penyambungan Semula";
                    break;
            }
            dbHelper.insertCaption("RECONNECT", strCaptionText);
        }

        // Worked case: with ms-MY and no PAYMENTAMOUNT row, Jumlah Pembayaran is stored; any
        // existing row, in any language, blocks the insert.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='PAYMENTAMOUNT'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Payment Amount";
                    break;
                case "zh-CN":
                    strCaptionText = "支付金额";
                    break;
                case "ms-MY":
                    strCaptionText = "Jumlah Pembayaran";
                    break;
            }
            dbHelper.insertCaption("PAYMENTAMOUNT", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='LASTREADING'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Last Reading";
                    break;
                case "zh-CN":
                    strCaptionText = "最后读数";
                    break;
                case "ms-MY":
                    strCaptionText = "Reading Terakhir";
                    break;
            }
            dbHelper.insertCaption("LASTREADING", strCaptionText);
        }

        if ( subCount( dbHelper.getData( "caption", "WHERE control='READNOW'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Read Now";
                    break;
                case "zh-CN":
                    strCaptionText = "拿取读数";
                    break;
                case "ms-MY":
                    strCaptionText = "Baca Sekarang";
                    break;
            }
            dbHelper.insertCaption("READNOW", strCaptionText);
        }

        // The stored text is a full two-sentence message with its punctuation. Only tables that do
        // not yet hold READINGFAILED receive it.
        if ( subCount( dbHelper.getData( "caption", "WHERE control='READINGFAILED'" ) ) == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Reading Failed. Please try again later.";
                    break;
                case "zh-CN":
                    strCaptionText = "读取不成。 请稍后再试。";
                    break;
                case "ms-MY":
                    strCaptionText = "Bacaan gagal. Sila cuba sebentar lagi.";
                    break;
            }
            dbHelper.insertCaption("READINGFAILED", strCaptionText);
        }

        // The last key keeps its cursor in csrCursor and counts it directly rather than through
        // subCount. The close at the end of the method is therefore what releases this cursor.
        csrCursor = dbHelper.getData( "caption", "WHERE control='SALESSTATUS'" );
        if ( csrCursor.getCount() == 0 ) {
            switch ( strCulture ) {
                case "en-AU":
                    strCaptionText = "Sales Status";
                    break;
                case "zh-CN":
                    strCaptionText = "销售状态";
                    break;
                case "ms-MY":
                    strCaptionText = "Status Jualan";
                    break;
            }
            dbHelper.insertCaption("SALESSTATUS", strCaptionText);
        }
        // This runs whether or not an insert happened, because the direct count above leaves the
        // SALESSTATUS cursor open.
        csrCursor.close();
    }

    // The number of rows a lookup found; its cursor is closed once counted
    private static int subCount( Cursor csrCursor ) {
        // The count is read before the close, because a closed cursor can no longer be queried;
        // the caller gets only this number.
        int intCount = csrCursor.getCount();
        // Closing here releases each lookup's cursor before the next query opens another. That
        // keeps the long run of lookups in subStart from leaving cursors open.
        csrCursor.close();
        return intCount;
    }
}
