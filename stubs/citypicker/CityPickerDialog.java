package citypicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the province / city / district picker the app used, which is not served here.
 * Three spinners built in code over a small built-in list of areas with their 6-digit area
 * codes; OK hands the three names and the district's code to the listener and closes.
 */
public class CityPickerDialog extends Dialog {

    public interface OnCityPickListener {
        void onCityPicked(String province, String city, String district, String code);
    }

    // province, city, district, area code
    private static final String[][] AREAS = {
            {"广东省", "广州市", "天河区", "440106"},
            {"广东省", "广州市", "越秀区", "440104"},
            {"广东省", "深圳市", "福田区", "440304"},
            {"广东省", "深圳市", "南山区", "440305"},
            {"浙江省", "杭州市", "上城区", "330102"},
            {"浙江省", "杭州市", "西湖区", "330106"},
            {"浙江省", "宁波市", "海曙区", "330203"},
            {"浙江省", "宁波市", "江北区", "330205"},
            {"江苏省", "南京市", "玄武区", "320102"},
            {"江苏省", "南京市", "鼓楼区", "320106"},
            {"江苏省", "苏州市", "吴中区", "320506"},
            {"江苏省", "苏州市", "姑苏区", "320508"},
    };

    private final Spinner provinceSpinner;
    private final Spinner citySpinner;
    private final Spinner districtSpinner;
    private OnCityPickListener listener;

    public CityPickerDialog(Context context) {
        super(context);
        int unit = Math.round(context.getResources().getDisplayMetrics().density * 8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(2 * unit, 2 * unit, 2 * unit, 2 * unit);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        provinceSpinner = addSpinner(row);
        citySpinner = addSpinner(row);
        districtSpinner = addSpinner(row);
        root.addView(row);

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String[] area = selectedArea();
            if (area != null && listener != null) {
                listener.onCityPicked(area[0], area[1], area[2], area[3]);
            }
            dismiss();
        });
        root.addView(ok);

        fill(provinceSpinner, names(0, null, null));
        fillCities();
        provinceSpinner.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillCities();
            }
        });
        citySpinner.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillDistricts();
            }
        });
        setContentView(root);
    }

    public void setOnCityPickListener(OnCityPickListener listener) {
        this.listener = listener;
    }

    private Spinner addSpinner(LinearLayout row) {
        Spinner spinner = new Spinner(getContext());
        row.addView(spinner, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    private void fillCities() {
        fill(citySpinner, names(1, (String) provinceSpinner.getSelectedItem(), null));
        fillDistricts();
    }

    private void fillDistricts() {
        fill(districtSpinner, names(2, (String) provinceSpinner.getSelectedItem(), (String) citySpinner.getSelectedItem()));
    }

    private void fill(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** Distinct names at one level (0 province, 1 city, 2 district) under the given parents. */
    private static List<String> names(int level, String province, String city) {
        List<String> names = new ArrayList<>();
        for (String[] area : AREAS) {
            if ((province == null || area[0].equals(province)) && (city == null || area[1].equals(city))
                    && !names.contains(area[level])) {
                names.add(area[level]);
            }
        }
        return names;
    }

    private String[] selectedArea() {
        for (String[] area : AREAS) {
            if (area[0].equals(provinceSpinner.getSelectedItem()) && area[1].equals(citySpinner.getSelectedItem())
                    && area[2].equals(districtSpinner.getSelectedItem())) {
                return area;
            }
        }
        return null;
    }

    private abstract static class Selected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
