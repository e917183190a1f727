package com.drarebex.health.entity;

/**
 * A row of Alarm. alarmClock is "d0-d1-d2-d3-d4-d5-d6-hour-minute", where d0 (Sunday) to d6
 * (Saturday) are 1 for the days the alarm rings, e.g. "0-1-1-1-1-1-0-7-30". alarmType is the slot
 * (0 to 2) and open_close is 1 when the alarm is on.
 */
public class Alarm {

    private String alarmClock;
    private int alarmType;
    private int open_close;

    public String getAlarmClock() {
        return alarmClock;
    }

    public void setAlarmClock(String alarmClock) {
        this.alarmClock = alarmClock;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getOpen_close() {
        return open_close;
    }

    public void setOpen_close(int open_close) {
        this.open_close = open_close;
    }

    /**
     * Which days the alarm rings: 1 on Saturday and Sunday only, 2 on Monday to Friday only,
     * 3 every day, 0 for any other choice (or a clock text without seven day flags).
     */
    public int weekIf() {
        if (alarmClock == null) {
            return 0;
        }
        String[] fields = alarmClock.split("-");
        if (fields.length < 7) {
            return 0;
        }
        boolean weekend = "1".equals(fields[0].trim()) && "1".equals(fields[6].trim());
        boolean noWeekend = !"1".equals(fields[0].trim()) && !"1".equals(fields[6].trim());
        boolean weekdays = true;
        boolean noWeekdays = true;
        for (int i = 1; i <= 5; i++) {
            if ("1".equals(fields[i].trim())) {
                noWeekdays = false;
            } else {
                weekdays = false;
            }
        }
        if (weekend && weekdays) {
            return 3;
        }
        if (weekend && noWeekdays) {
            return 1;
        }
        if (noWeekend && weekdays) {
            return 2;
        }
        return 0;
    }
}
