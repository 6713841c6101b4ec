/*
 * Shows a keyword search screen whose results open the study map. Tapping the search button sends
 * the non-empty keyword to SearchRequest and shows a message dialog. The request answers through
 * showSearchResult, which dismisses that dialog and fills the list. A text watcher keeps the clear
 * button visible only while the field has text, and background music plays while the screen is in
 * the foreground.
 */
package com.fenmezo.gushi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.util.ScreenUtil;

import com.fenmezo.gushi.R;
import com.fenmezo.gushi.adapter.SearchResultAdapter;
import com.fenmezo.gushi.adapter.base.ItemClickListener;
import com.fenmezo.gushi.presenter.SearchRequest;
import com.fenmezo.gushi.bean.inner.SearchItemShowBean;
import com.fenmezo.gushi.ui.activity.base.BaseActivity;
import com.fenmezo.gushi.ui.iview.SearchView;
import com.fenmezo.gushi.ui.view.XRecyclerView;
import com.soldador.manager.AudioManager;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView {


  private TextView emptyView;
  private EditText keywordInput;
  private ImageView backButton;
  private ImageView clearButton;
  private XRecyclerView resultList;
  private TextView searchButton;
  private ImageView headerImage;
  private SearchResultAdapter adapter;
  private SearchRequest presenter;

  @Override
  public int getLayoutId() {
    return 2131427371;
  }

  private void goHome() {
    startActivity(new Intent(this, HomeActivity.class));
    finish();
  }

  /**
   * Passes the item's landType, category id and poem id to the study map, then finishes this
   * screen.
   */
  private void openStudyMap(int type, int cate, int id) {
    Intent intent = new Intent(this, StudyMapActivity.class);
    intent.putExtra("landType", type);
    intent.putExtra("cateId", cate);
    intent.putExtra("poetryId", id);
    startActivity(intent);
    finish();
  }

  /**
   * The adapter and its click handling are built on the first result; later results only replace
   * the data, so the listener is set once. Only items of the normal type react to taps, and other
   * item types are ignored.
   */
  @Override
  public void showSearchResult(ArrayList<SearchItemShowBean> data) {
    dismissMessageDialog();
    if (adapter == null) {
      adapter = new SearchResultAdapter(this, data);
      adapter.setOnItemClickListener(new ItemClickListener<SearchItemShowBean>() {
        @Override
        public void onItemClick(View view, SearchItemShowBean bean, int position) {
          if (bean.getItemType() == SearchItemShowBean.TYPE_ITEM_NORMAL) {
            openStudyMap(bean.getLandType(), bean.getItemBean().getCateId(), bean.getItemBean().getPoetryId());
          }
        }
      });
      resultList.setAdapter(adapter);
    } else {
      adapter.setData(data);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_btn:
        goHome();
        break;
      case R.id.tv_activity_search_search:
        // An empty field shows a toast and sends no request.
        String word = keywordInput.getText().toString();
        if (TextUtils.isEmpty(word)) {
          showToast("请输入要搜索的关键字");
        } else {
          presenter.search(word);
          // This dialog stays until showSearchResult dismisses it.
          showMessageDialog("", Color.RED);
        }
        break;
      case R.id.iv_activity_search_clean:
        // Clearing the text fires the watcher, which hides the clear button.
        keywordInput.setText("");
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always goes to the home screen rather than the previous one, and returning true stops
    // the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goHome();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the land music when the screen leaves the foreground; onResume starts it again.
    AudioManager.getInstance().stopBgm("land", AudioManager.Effects.MAINLAND_BGM);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AudioManager.getInstance().playBgm("land", AudioManager.Effects.MAINLAND_BGM);
  }

  @Override
  public void initView() {

    headerImage = findViewById(R.id.iv_activity_search_header);
    // The header size comes from two dimension resources, converted to pixels and set on its
    // layout params.
    headerImage.getLayoutParams().height = ScreenUtil.getDimensionPx(2131099800);
    headerImage.getLayoutParams().width = ScreenUtil.getDimensionPx(2131099857);

    searchButton = findViewById(R.id.tv_activity_search_search);
    searchButton.setOnClickListener(this);
    backButton = findViewById(R.id.back_btn);
    backButton.setOnClickListener(this);
    clearButton = findViewById(R.id.iv_activity_search_clean);
    // Hidden at start because the field begins empty.
    clearButton.setVisibility(View.GONE);
    clearButton.setOnClickListener(this);
    keywordInput = findViewById(R.id.et_activity_search_keyword);
    keywordInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Reads the field itself rather than s. Empty text hides the clear button and any text
        // shows it.
        String keyWord = keywordInput.getText().toString();
        Log.d("dev", "[afterTextChanged]  s:" + s + ",keyWord:" + keyWord);
        if (TextUtils.isEmpty(keyWord)) {
          clearButton.setVisibility(View.GONE);
        } else {
          clearButton.setVisibility(View.VISIBLE);
        }
      }
    });
    resultList = findViewById(R.id.xr_activity_search_result);
    emptyView = findViewById(R.id.tv_activity_search_empty);

    LinearLayoutManager manager = new LinearLayoutManager(this);
    resultList.setLayoutManager(manager);
    // Registers emptyView with the list, which takes care of showing it.
    resultList.setEmptyView(emptyView);
    presenter = new SearchRequest(this);
  }
}
