/*
 * Stopwatch built on System.nanoTime. start and end record two timestamps, and each getter
 * converts their difference to a single unit. Call start before end. After reset, or if end is
 * never called, readings come from the zeroed or stale fields.
 */
package com.norvilin.bullet.util.Base;

import java.util.concurrent.TimeUnit;

public class OperationDuration {

    //----------------------------------------------fields------------------------------------------
    private long mStartTimeNanos = 0;
    private long mEndTimeNanos = 0;

    //----------------------------------------------methods-----------------------------------------


    public void start()
    {
        this.mStartTimeNanos = System.nanoTime();
    }



    public void end()
    {
        this.mEndTimeNanos = System.nanoTime();
    }



    public long getSeconds()
    {
        // TimeUnit truncates toward zero, so 1.9 s elapsed reads as 1 and 59 s reads as 0 minutes.
        return TimeUnit.NANOSECONDS.toSeconds(mEndTimeNanos - mStartTimeNanos);
    }



    public long getMilliseconds()
    {
        return TimeUnit.NANOSECONDS.toMillis(mEndTimeNanos - mStartTimeNanos);
    }



    public long getMinutes()
    {
        return TimeUnit.NANOSECONDS.toMinutes(mEndTimeNanos - mStartTimeNanos);
    }



    public String elapsed()
    {
        // The millisecond count is narrowed to int, which holds about 24.8 days of elapsed time.
        int elapsedMilliseconds = (int) TimeUnit.NANOSECONDS.toMillis(mEndTimeNanos - mStartTimeNanos);

        return getDurationString(elapsedMilliseconds);
    }



    public void reset()
    {
        this.mStartTimeNanos = 0;
        this.mEndTimeNanos = 0;
    }

    //------------------------------------------------auxiliary methods----------------------------------------




    private String getDurationString(int pMilliseconds)
    {
        // Example: 3,725,000 ms gives 3725 s, so seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2
        // and hours = 1, producing "01:02:05". Hours wrap at 24, so whole days are dropped.
        int seconds = (pMilliseconds / 1000) % 60;
        int minutes = (pMilliseconds / (1000 * 60)) % 60;
        int hours = (pMilliseconds / (1000 * 60 * 60)) % 24;

        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }


    private String twoDigitString(int pNumber)
    {
        // Pads a single digit with a leading zero, so 7 gives "07" and 12 gives "12";
        // getDurationString only passes values from 0 to 59.
        if (pNumber == 0) {
            return "00";
        }
        else
        {
            if (pNumber / 10 == 0) {
                return  "0" + pNumber;
            }
            else
            {
                return String.valueOf(pNumber);
            }
        }
    }
}
