package net.fenrezo.commons.task;

import android.content.Context;
import android.os.Environment;

import com.imhuayou.task.Task;
import com.imhuayou.task.TaskPriority;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an error's stack trace to a new file in the "logger" folder of external storage, the
 * folder whose files the settings page uploads as logs.
 */
public class SaveErrorTask<T> extends Task<Object, Object, Void> {

    private final Context context;
    private final Throwable throwable;

    public SaveErrorTask(Context context, Throwable throwable) {
        super();
        setPriority(TaskPriority.UI_LOW);
        this.context = context;
        this.throwable = throwable;
    }

    @Override
    protected Void doInBackground(Object... params) {
        File dir = new File(Environment.getExternalStorageDirectory(), "logger");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Date now = new Date();
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log";
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, name)));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)
                    + " " + context.getPackageName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return null;
    }
}
