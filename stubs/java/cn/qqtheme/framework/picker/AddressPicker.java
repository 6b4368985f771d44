/*
 * Replacement for cn.qqtheme.framework (a picker library that no registry serves): only what the
 * app calls. A dialog with three columns: the user chooses a province, then one of its cities,
 * then one of its counties, and 确定 reports the three.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    /** An area as the JSON names it: areaId, areaName. */
    public static class Area {
        public String areaId;
        public String areaName;

        public String getAreaName() {
            return areaName;
        }

        @Override
        public String toString() {
            return areaName;
        }
    }

    public static class Province extends Area {
        public List<City> cities = new ArrayList<>();
    }

    public static class City extends Area {
        public List<County> counties = new ArrayList<>();
    }

    public static class County extends Area {
    }

    private final Activity activity;
    private final List<Province> provinces;
    private int province;
    private int city;
    private int county;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setSelectedItem(String provinceName, String cityName, String countyName) {
        province = Math.max(0, indexOf(provinces, provinceName));
        city = Math.max(0, indexOf(provinces.get(province).cities, cityName));
        county = Math.max(0, indexOf(provinces.get(province).cities.get(city).counties, countyName));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout columns = new LinearLayout(activity);
        final ListView provinceList = column(activity, columns);
        final ListView cityList = column(activity, columns);
        final ListView countyList = column(activity, columns);
        root.addView(columns, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels / 2));
        Button confirm = new Button(activity);
        confirm.setText("确定");
        root.addView(confirm);

        fill(provinceList, provinces, province);
        fill(cityList, provinces.get(province).cities, city);
        fill(countyList, provinces.get(province).cities.get(city).counties, county);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                province = position;
                city = 0;
                county = 0;
                fill(cityList, provinces.get(province).cities, city);
                fill(countyList, provinces.get(province).cities.get(city).counties, county);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city = position;
                county = 0;
                fill(countyList, provinces.get(province).cities.get(city).counties, county);
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                county = position;
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    Province p = provinces.get(province);
                    listener.onAddressPicked(p, p.cities.get(city), p.cities.get(city).counties.get(county));
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private static ListView column(Activity activity, LinearLayout columns) {
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        columns.addView(list, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return list;
    }

    private static <T extends Area> void fill(ListView list, List<T> areas, int selected) {
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_single_choice, areas));
        list.setItemChecked(selected, true);
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).areaName.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
