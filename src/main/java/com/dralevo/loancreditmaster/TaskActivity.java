/*
 * Shows the task screen by setting its layout and placing a TaskFragment in the content frame.
 */
package com.dralevo.loancreditmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dralevo.loancreditmaster.fragment.TaskFragment;

public class TaskActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // replace removes whatever sits in content_frame, including a fragment restored after
        // re-creation, so one TaskFragment tagged "Task" remains.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new TaskFragment(), "Task")
                .commit();
    }
}
