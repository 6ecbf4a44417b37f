package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PDFTools
{
    // Opens the document at that address in whatever viewer the device has for it
    public static void showPDFUrl(Context context, String strUrl)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
    }
}
