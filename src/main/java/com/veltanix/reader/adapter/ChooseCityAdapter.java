/*
 * Lists cities for a city picker and groups them under initial-letter headers. It holds two data
 * sources: the city list, which drives the rows and their headers, and a list of maps whose "city"
 * entries the constructor scans once. That scan builds an index from each first letter to the
 * first position that carries it. In getView, each row compares the first character of its city's
 * py string with the row before, so the list must be sorted by that string for each letter to head
 * only one group. getString derives an uppercase initial through StringUtil.getSpells, and
 * converterToPinYin builds a string of pinyin initials with pinyin4j.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 选择城市适配器
 */
public class ChooseCityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SelectCityLocationActivity.City> cList;
	private ArrayList<HashMap<String, String>> maplist;
	private int hotCitySize;
	private String[] sections;// 存放存在的汉语拼音首字母
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置( 索引)

	public ArrayList<SelectCityLocationActivity.City> getcList() {
		return cList;
	}

	public void setcList(ArrayList<SelectCityLocationActivity.City> cList) {
		this.cList = cList;
	}

	public ChooseCityAdapter(Context context, ArrayList<SelectCityLocationActivity.City> cList,
			ArrayList<HashMap<String, String>> maplist, int hotCitySize) {
		super();
		this.context = context;
		this.cList = cList;
		this.maplist = maplist;
		this.hotCitySize = hotCitySize;
		alphaIndexer = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置( 索引)
		// There is one slot per map entry, but only the slots where a new initial begins are
		// filled; the rest stay null.
		sections = new String[maplist.size()];
		for (int i = 0; i < maplist.size(); i++) {

			// 当前汉语拼音首字母
			String currentStr = getString(maplist.get(i).get("city"));
			// 上一个汉语拼音首字母
			String previewStr = (i - 1) >= 0 ? getString(maplist.get(i - 1).get(
					"city")) : " ";
			// When the initial differs from the previous entry's, this entry starts a new letter
			// group. For example, initials A, A, B record A at 0 and B at 2. The first entry is
			// compared with a single space.
			if (!previewStr.equals(currentStr)) {
				String name = getString(maplist.get(i).get("city"));
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}

	}

	public void setList(ArrayList<HashMap<String, String>> maplist) {
		this.maplist = maplist;
	}

	@Override
	public int getCount() {
		return cList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of indexing into it.
		return cList.size() != 0 ? cList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.choose_city_item, null);
			holder.city_textview = (TextView) view.findViewById(R.id.city_name_textview);
			holder.firstCharHintTextView = (TextView) view.findViewById(R.id.text_first_char_hint);
			holder.line_text = (TextView) view.findViewById(R.id.line_text);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.city_textview.setText(cList.get(position).name);
		// The first row is compared with a space, so it gets a header unless its py string itself
		// starts with a space.
		char previewChar = (position - 1) >= 0 ? cList.get(position - 1).py
				.charAt(0) : ' ';
		char currentChar = cList.get(position).py.charAt(0);
		// 当前首字母和上一个首字母不一样就显示
		if (currentChar != previewChar) {
			holder.firstCharHintTextView.setVisibility(View.VISIBLE);
			holder.line_text.setVisibility(View.VISIBLE);
			// The header shows the row's whole py string, not only its first character.
			holder.firstCharHintTextView.setText(cList.get(position).py);
		} else {
			// Hiding the header here matters because a recycled row may still show the header it
			// had at an earlier position.
			holder.firstCharHintTextView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Builds a string of initials. Each character above 128 becomes the first letter of its first
	 * pinyin reading, using pinyin4j's default output format; other characters are copied as they
	 * are. Returns null if pinyin4j rejects the format combination.
	 */
	public String converterToPinYin(String chinese) {
		String pinyinString = "";
		char[] charArray = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		try {
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] > 128) {
					pinyinString += PinyinHelper.toHanyuPinyinStringArray(charArray[i],
							defaultFormat)[0].charAt(0);
				} else {
					pinyinString += charArray[i];
				}
			}
			return pinyinString;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return null;
		}
	}

	private class Holder {
		TextView city_textview;
		TextView line_text;
		public TextView firstCharHintTextView;
	}

	// 返回拼音首字母
	public String getString(String str) {
		// Takes the first character after trimming, so callers must pass a non-blank string;
		// substring(0, 1) throws on an empty one.
		String s = str.trim().substring(0, 1);
		s = StringUtil.getSpells(s);
		// 转大写
		return s.toUpperCase();
	}

}
