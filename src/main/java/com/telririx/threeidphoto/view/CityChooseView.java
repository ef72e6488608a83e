/*
 * A popup with three tabs and one list for picking a province, then a city, then an area from the
 * UserContact lists. level and chosen hold the path picked so far. showLevel fills the list for a
 * level and clears the choices from that level down. onItemClick records a pick and then either
 * goes down a level or builds the result, and the tabs jump back up. Children are found by
 * matching each bean's parentId to the parent's id.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.bklib.bean.AreaBean;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.IdphotoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The province, city and area chooser. Each show starts at the provinces; a choice lists the
 * next level by parentId, and the last choice (or one with nothing below it) reports
 * "province city area" and dismisses the popup. A city named like its province is left out.
 */
public class CityChooseView extends BasePopupView implements View.OnClickListener, AdapterView.OnItemClickListener {

    public interface OnCitySelectListener {
        void onSelectArea(String areaDetails);
    }

    private OnCitySelectListener onCitySelectListener;
    private String areaDetails;
    /**
     * Never null, because setCityData swaps a null UserContact list for an empty one. A non-null
     * list is held by reference, not copied.
     */
    private List<AreaBean> provinces = new ArrayList<>();
    private List<AreaBean> citys = new ArrayList<>();
    private List<AreaBean> areas = new ArrayList<>();

    /** 0 provinces, 1 cities, 2 areas. */
    private int level;
    /**
     * chosen[i] is the pick at level i. After showLevel, the entries from level onward are null
     * and the entries above it are set.
     */
    private final AreaBean[] chosen = new AreaBean[3];
    /**
     * The beans behind the list rows, in the same order as the adapter's names, so a row position
     * indexes straight into this list.
     */
    private final List<AreaBean> shown = new ArrayList<>();

    private TextView tvCityCurrent;
    private TextView[] tabs;
    private ArrayAdapter<String> adapter;

    public CityChooseView(Context context) {
        super(context);
    }

    public void setOnCitySelectListener(OnCitySelectListener onCitySelectListener) {
        this.onCitySelectListener = onCitySelectListener;
    }

    /** The area chosen before, shown as the current one; null for none. */
    public void setAreaDetails(String areaDetails) {
        this.areaDetails = areaDetails;
        showCurrent();
    }

    /** Takes the lists in UserContact; call again when they change. */
    public void setCityData() {
        provinces = UserContact.listProvinces != null ? UserContact.listProvinces : new ArrayList<>();
        citys = UserContact.listCitys != null ? UserContact.listCitys : new ArrayList<>();
        areas = UserContact.listAreas != null ? UserContact.listAreas : new ArrayList<>();
        // Goes back to the province list and drops any half-made choice.
        showLevel(0);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_city_choose;
    }

    @Override
    protected void onCreate() {
        tvCityCurrent = findViewById(R.id.tvCityCurrent);
        tabs = new TextView[]{findViewById(R.id.tvCityProvince), findViewById(R.id.tvCityCity), findViewById(R.id.tvCityArea)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.tvCityCancel).setOnClickListener(this);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView lvCity = findViewById(R.id.lvCity);
        lvCity.setAdapter(adapter);
        lvCity.setOnItemClickListener(this);
    }

    @Override
    public BasePopupView show() {
        // showCurrent and showLevel both skip their views while those are still null, so a call
        // before onCreate updates only the state.
        BasePopupView popup = super.show();
        showCurrent();
        showLevel(0);
        return popup;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCityCancel) {
            dismiss();
        } else if (id == R.id.tvCityProvince) {
            showLevel(0);
        } else if (id == R.id.tvCityCity && chosen[0] != null) {
            showLevel(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= shown.size()) {
            return;
        }
        chosen[level] = shown.get(position);
        // Goes down only while a lower level exists and has entries, so a province with no cities,
        // or a city with no areas, ends the pick here. Example: picking a province with 12 cities
        // lists those 12 at level 1.
        if (level < 2 && !children(level == 0 ? citys : areas, chosen[level]).isEmpty()) {
            showLevel(level + 1);
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= level; i++) {
            // Removes every IdphotoConfig.SEPARATE from the name, so the reported text never
            // contains that separator.
            String name = chosen[i].getName() == null ? "" : chosen[i].getName().replace(IdphotoConfig.SEPARATE, "");
            // A city named like its province (a municipality) is said once.
            if (i == 1 && name.equals(chosen[0].getName())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(name);
        }
        // The popup is dismissed before the listener is told, so the callback runs while the popup
        // is already closing.
        dismiss();
        if (onCitySelectListener != null) {
            onCitySelectListener.onSelectArea(builder.toString().trim());
        }
    }

    /** Lists the given level: the provinces, or the children of the choice above it. */
    private void showLevel(int level) {
        this.level = level;
        for (int i = level; i < chosen.length; i++) {
            chosen[i] = null;
        }
        shown.clear();
        // Level 1 lists the cities under chosen[0] and level 2 the areas under chosen[1].
        // chosen[level - 1] survives because the clearing loop above starts at level.
        shown.addAll(level == 0 ? provinces : children(level == 1 ? citys : areas, chosen[level - 1]));
        // Before onCreate there are no adapter or tabs yet, so only shown and the choices change.
        if (adapter == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (AreaBean bean : shown) {
            names.add(bean.getName());
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(i <= level ? View.VISIBLE : View.GONE);
            // Example at level 1: the province tab shows the chosen province, the city tab shows
            // the hint in mainColor, and the area tab is hidden.
            tabs[i].setText(i < level ? chosen[i].getName() : getContext().getString(R.string.city_choose_hint));
            tabs[i].setTextColor(ContextCompat.getColor(getContext(), i == level ? R.color.mainColor : R.color.pic_select_title));
        }
    }

    private static List<AreaBean> children(List<AreaBean> list, AreaBean parent) {
        List<AreaBean> result = new ArrayList<>();
        // A null parent or id gives no children, which makes onItemClick treat the pick as the
        // last one.
        if (parent == null || parent.getId() == null) {
            return result;
        }
        for (AreaBean bean : list) {
            if (parent.getId().equals(bean.getParentId())) {
                result.add(bean);
            }
        }
        return result;
    }

    private void showCurrent() {
        if (tvCityCurrent == null) {
            return;
        }
        // Null or empty hides the line; any other value is formatted into the city_choose_current
        // string.
        if (StringUtils.isEmpty(areaDetails)) {
            tvCityCurrent.setVisibility(View.GONE);
        } else {
            tvCityCurrent.setVisibility(View.VISIBLE);
            tvCityCurrent.setText(getContext().getString(R.string.city_choose_current, areaDetails));
        }
    }
}
