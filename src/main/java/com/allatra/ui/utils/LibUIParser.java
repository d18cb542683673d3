/*
 * Builds RxJava pipelines that turn either a JSON string or an asset file name into parsed UI
 * data: actions, modification commands or view data. In each pipeline, the first observeOn moves
 * the asset read and the parse onto the io scheduler, and the last observeOn delivers the result
 * on the Android main thread. Nothing runs until a subscriber subscribes.
 */
package com.allatra.ui.utils;

import com.allatra.commons.utils.StorageUtils;
import com.allatra.ui.actions.Action;
import com.allatra.ui.commands.DirectCommand;
import com.allatra.ui.views.view.ViewData;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LibUIParser {

    public static Observable<Map<String, Action>> parseOrLoadActions(String jsonOrFileName) {
        // A null argument is handed to the parser as "[]" rather than being looked up as a file
        // name.
        return Observable.just(jsonOrFileName == null ? "[]" : jsonOrFileName)
                .observeOn(Schedulers.io())
                .map(input -> !StorageUtils.isJson(input) ?
                        StorageUtils.loadStringFromAssets(input) :
                        input
                )
                .map(UIParser.INSTANCE::parseActionsJson)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<List<DirectCommand>> parseOrLoadModificationCommand(String jsonOrFileName) {
        return Observable.just(jsonOrFileName)
                .observeOn(Schedulers.io())
                .map(input -> !StorageUtils.isJson(input) ?
                        StorageUtils.loadStringFromAssets(input) :
                        input
                )
                .map(UIParser.INSTANCE::parseModificationJson)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<List<ViewData>> parseOrLoadViewData(String jsonOrFileName) {
        return Observable.just(jsonOrFileName)
                .observeOn(Schedulers.io())
                .map(input -> !StorageUtils.isJson(input) ?
                        StorageUtils.loadStringFromAssets(input) :
                        input
                )
                .map(UIParser.INSTANCE::parseViewDataJson)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
