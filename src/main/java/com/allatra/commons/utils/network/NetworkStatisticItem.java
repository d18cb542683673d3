/*
 * Times one network transfer. Construction starts the clock, stop() or interrupt() sets the end
 * time, and the byte count the caller sets gives speed and duration once an end time exists.
 * Before any end, getTime and getKbitPerSec return 0 and succeeded() is false.
 */
package com.allatra.commons.utils.network;

public class NetworkStatisticItem
{
    public boolean useForDelayCalculation;
    public boolean useForSpeedCalculation;
    /**
     * Stored as bits: setBytesTransmitted multiplies by 8 and getBytesTransmitted divides back.
     */
    private long bitsTransmitted;
    private long endTime;
    private boolean interrupted;
    private long startTime;

    public NetworkStatisticItem()
    {
        this.useForDelayCalculation = false;
        this.useForSpeedCalculation = false;
        this.interrupted = false;
        this.bitsTransmitted = 0L;
        this.endTime = 0L;
        this.startTime = System.currentTimeMillis();
    }

    public boolean getInterrupted()
    {
        return this.interrupted;
    }

    /**
     * Bits per millisecond equal kilobits per second. For example, 8000 bytes are 64000 bits, and
     * over 500 ms that gives 128. A zero elapsed time counts as 1 ms so the division cannot be by
     * zero.
     */
    public long getKbitPerSec()
    {
        if (this.endTime == 0L)
        {
            return 0L;
        }
        long elapseTime = this.endTime - this.startTime;
        if (elapseTime == 0L)
        {
            elapseTime = 1L;
        }
        return (bitsTransmitted / elapseTime);
    }

    public long getBytesTransmitted()
    {
        return bitsTransmitted / 8;
    }

    public void setBytesTransmitted(long bytes)
    {
        bitsTransmitted = bytes * 8;
    }

    public long getEndTime()
    {
        return this.endTime;
    }

    ///End and start is in milliseconds
    public long getTime()
    {
        if (this.endTime == 0L)
        {
            return 0L;
        }
        return this.endTime - this.startTime;
    }

    public long getTimeFromStart()
    {
        return System.currentTimeMillis() - this.startTime;
    }

    public void interrupt()
    {
        // Only an unfinished item can be interrupted; after stop() this does nothing.
        if (this.endTime != 0L)
        {
            return;
        }
        this.endTime = System.currentTimeMillis();
        this.interrupted = true;
    }

    public void stop()
    {
        // An interrupted item keeps its end time, but each repeated stop() moves the end time
        // forward.
        if (this.interrupted)
        {
            return;
        }
        this.endTime = System.currentTimeMillis();
    }

    public boolean succeeded()
    {
        return ((this.endTime != 0) && (!this.interrupted));
    }
}
