package vn.com.mimenix.projectbase.adapterV1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;

/**
 * A RecyclerView adapter over a list of VegaMediaObject that loads the list page by page from
 * the server: when the last row is shown and more can be loaded, it requests baseUrl + method
 * with the parameters given plus "offset" (GetOffsetValue, or the list size) and "limit"
 * (PAGE_SIZE). Each object of the answer's data array (or of the first array inside a data
 * object) is read into the class the JSONConverter names, gets the converter's view type and is
 * added at the end. A page shorter than PAGE_SIZE, an error answer or a failed request ends the
 * loading.
 * Rows are built by the objects: getViewItemViewHolder of an object of the row's view type, and
 * bindViewHolder of the row's object.
 */
public class RecyleViewAdapterLoadMoreReBuildV1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyleViewAdapterLoadMore";

    /** onLoadFinish's error type: an answer came. */
    public static final int ERROR_TYPE_NONE = 0;
    /** onLoadFinish's error type: no answer came (connection, timeout). */
    public static final int ERROR_TYPE_NETWORK = 1;
    /** onLoadFinish's error type: the answer's data could not be read. */
    public static final int ERROR_TYPE_PARSE = 2;
    /** Objects asked for per page. */
    public static final int PAGE_SIZE = 10;

    /**
     * Gives the offset of the next page.
     */
    public interface GetOffsetValue {
        int getOffsetValue();
    }

    private static final Gson sGson = new Gson();

    private final Context mContext;
    private final List<VegaMediaObject> mListObject;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 means not set. Any value from 0 up is applied, so 0 clears the margins the row's layout
     * had.
     */
    private int mMarginItemAll = -1;
    private GetOffsetValue mGetOffsetValue;
    private boolean mCanLoadMore;
    /**
     * True from the bind that schedules a page until that page's answer or error. It keeps later
     * binds of the last row from starting a second request.
     */
    private boolean mLoading;
    private JSONConverter mJsonConverter;
    private String mMethod;
    private String mBaseUrl;
    private int mTypeMethodRequest = 1;
    private List<ParaItem> mPara = new ArrayList<>();
    private OnloadDataCallbackV1 mLoadDataListener;

    public RecyleViewAdapterLoadMoreReBuildV1(Context context, List<VegaMediaObject> listObject) {
        mContext = context;
        // A null list becomes an empty one, so no other method checks for null. A given list is
        // used as it is, so loaded pages are added to the caller's list.
        mListObject = listObject != null ? listObject : new ArrayList<VegaMediaObject>();
    }

    /** Margin in pixels set on every side of every row; not set by default. */
    public RecyleViewAdapterLoadMoreReBuildV1 setMarginItemAll(int margin) {
        mMarginItemAll = margin;
        return this;
    }

    public RecyleViewAdapterLoadMoreReBuildV1 setGetOffsetValue(GetOffsetValue getOffsetValue) {
        mGetOffsetValue = getOffsetValue;
        return this;
    }

    /** The shown objects (the list given to the constructor). */
    public List<VegaMediaObject> getListObject() {
        return mListObject;
    }

    public RecyleViewAdapterLoadMoreReBuildV1 setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        return this;
    }

    public RecyleViewAdapterLoadMoreReBuildV1 setJsonConverter(JSONConverter jsonConverter) {
        mJsonConverter = jsonConverter;
        return this;
    }

    /** The server method (path) the pages come from; nothing is loaded without it. */
    public RecyleViewAdapterLoadMoreReBuildV1 setMethod(String method) {
        mMethod = method;
        return this;
    }

    /** Address the method is added to; ApplicationBase.baseUrl when not set. */
    public RecyleViewAdapterLoadMoreReBuildV1 setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }

    /** Volley's Request.Method: 0 GET, 1 POST (the default). */
    public RecyleViewAdapterLoadMoreReBuildV1 setTypeMethodRequest(int typeMethodRequest) {
        mTypeMethodRequest = typeMethodRequest;
        return this;
    }

    public RecyleViewAdapterLoadMoreReBuildV1 setPara(List<ParaItem> para) {
        mPara = para != null ? para : new ArrayList<ParaItem>();
        return this;
    }

    public RecyleViewAdapterLoadMoreReBuildV1 setLoadDataListener(OnloadDataCallbackV1 loadDataListener) {
        mLoadDataListener = loadDataListener;
        return this;
    }

    @Override
    public int getItemCount() {
        return mListObject.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mListObject.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the view type reaches here, so the first object with that type builds the holder
        // for every row of the type. Objects sharing a type must build holders their
        // bindViewHolder accepts.
        for (VegaMediaObject object : mListObject) {
            if (object.getViewType() == viewType) {
                holder = object.getViewItemViewHolder(viewType, parent);
                break;
            }
        }
        if (holder == null) {
            // RecyclerView does not accept a null holder. An empty view stands in when no object
            // has the type.
            holder = new VegaMediaObject.SimpleViewHolder(new View(parent.getContext()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mMarginItemAll >= 0 && holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                    .setMargins(mMarginItemAll, mMarginItemAll, mMarginItemAll, mMarginItemAll);
        }
        mListObject.get(position).bindViewHolder(holder, position);

        if (position == getItemCount() - 1 && mCanLoadMore && !mLoading && mMethod != null) {
            // Set before posting, so binds that come before the posted run do not post a second
            // load.
            mLoading = true;
            // Not while the RecyclerView lays out its rows.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            });
        }
    }

    private void loadMore() {
        if (mLoadDataListener != null) {
            mLoadDataListener.onStartLoad();
        }
        // By default the offset is the number of shown objects. Items addPage skips are not
        // counted: after two pages of 10 with one skipped, the offset is 19.
        int offset = mGetOffsetValue != null ? mGetOffsetValue.getOffsetValue() : mListObject.size();
        // A copy, so "offset" and "limit" never enter mPara and do not pile up from page to page.
        List<ParaItem> para = new ArrayList<>(mPara);
        para.add(ParaItem.buildItem("offset", String.valueOf(offset)));
        para.add(ParaItem.buildItem("limit", String.valueOf(PAGE_SIZE)));

        NewApiBaseV1 api = new NewApiBaseV1(mMethod, null, mContext, null);
        if (mBaseUrl != null) {
            api.setBaseUrl(mBaseUrl);
        }
        api.setNeedCache(false).setRequestMethod(mTypeMethodRequest).setPara(para)
                .loadObject(new LoadObjectListenerV1() {
                    @Override
                    public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
                        int errorType = ERROR_TYPE_NONE;
                        if (isSuccess) {
                            try {
                                int count = addPage(response);
                                // The count includes skipped items. For example, 7 items end the
                                // loading, while 10 items with 3 skipped do not.
                                if (count < PAGE_SIZE) {
                                    mCanLoadMore = false;
                                }
                            } catch (Exception e) {
                                // Any exception while reading, Gson's included, counts as a parse
                                // error. addPage adds nothing from a page it fails on.
                                Log.w(TAG, mMethod + ": page not read: " + e);
                                errorType = ERROR_TYPE_PARSE;
                                mCanLoadMore = false;
                            }
                        } else {
                            mCanLoadMore = false;
                        }
                        // Cleared before the listener runs, so the listener can allow the next
                        // load with setCanLoadMore followed by a rebind of the last row.
                        mLoading = false;
                        if (mLoadDataListener != null) {
                            mLoadDataListener.onLoadFinish(isSuccess && errorType == ERROR_TYPE_NONE, errorType, response);
                        }
                    }

                    @Override
                    public void onRequestError(String message) {
                        Log.w(TAG, mMethod + ": " + message);
                        // No answer also ends the loading. The rows already shown stay.
                        mCanLoadMore = false;
                        mLoading = false;
                        if (mLoadDataListener != null) {
                            mLoadDataListener.onLoadFinish(false, ERROR_TYPE_NETWORK, null);
                        }
                    }
                });
    }

    /**
     * Reads the objects of one answer into the list; returns how many objects the page held.
     */
    private int addPage(VegaJsonV1 response) throws JSONException {
        JSONArray items = null;
        // For a data object, the first value that is an array is used, in the order keys() gives.
        if (response.isDataArray()) {
            items = new JSONArray(response.data);
        } else if (response.isDataObject()) {
            JSONObject data = new JSONObject(response.data);
            Iterator<String> keys = data.keys();
            while (keys.hasNext() && items == null) {
                items = data.optJSONArray(keys.next());
            }
        }
        if (items == null) {
            // Data that is absent, text, a number, or an object with no array counts as an empty
            // page. Since 0 < PAGE_SIZE, the loading ends.
            return 0;
        }
        int start = mListObject.size();
        List<VegaMediaObject> page = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Items that are not objects, and every item when there is no converter, are skipped
            // but still counted in the return value.
            if (item == null || mJsonConverter == null) {
                continue;
            }
            Class<?> typeClass = mJsonConverter.getTypeClass(item);
            if (typeClass == null || !VegaMediaObject.class.isAssignableFrom(typeClass)) {
                continue;
            }
            // The cast holds because of the isAssignableFrom check above.
            VegaMediaObject object = (VegaMediaObject) sGson.fromJson(item.toString(), typeClass);
            // mViewType is transient, so Gson leaves it at 0. The converter sets it here.
            object.setViewType(mJsonConverter.getViewType(object));
            page.add(object);
        }
        // Added only after the whole page is read, so a failure leaves the list as it was. With 10
        // shown and 8 read, positions 10 to 17 are inserted.
        mListObject.addAll(page);
        if (!page.isEmpty()) {
            notifyItemRangeInserted(start, page.size());
        }
        // The array length, not the number added, so skipped items do not end the loading early.
        return items.length();
    }
}
