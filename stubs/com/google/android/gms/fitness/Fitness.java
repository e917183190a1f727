/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.fitness.Fitness of
 * Google Play services (play-services-fitness), which no registry serves here. Holds the History
 * API as the app reaches it: HISTORY_API for the client builder and HistoryApi for the calls.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");

    public static final HistoryApi HistoryApi = new HistoryApi();
}
