/*
 * A floating panel that starts as a small icon and, when tapped, grows into a form for firing mock
 * callbacks through a MockListener. setMockScene fills the form with one button per case of a
 * scene. Pressing a case locks both spinners to that case's scene and callback names and adds an
 * editable row per parameter. The Mock button then gathers the spinner choices and the edited row
 * values into a new MockCase and hands it to the listener. Expanding resizes the host window and
 * blocks dragging, and a touch outside shrinks it back to the saved spot.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.mock.MockCase;
import com.bytedance.cloudplay.gamesdk.mock.MockListener;
import com.bytedance.cloudplay.gamesdk.mock.MockScene;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import jaldalix.plugin.cloudgame.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬浮 mock 面板
 */
public class MockPanelView extends PluginDraggableFloatView {
  /**
   * Read by every PatchProxy.proxy call below; when a call returns a non-null result, the method
   * returns at once and skips its own body.
   */
  public static ChangeQuickRedirect changeQuickRedirect;
  private static final float PARAM_WIDTH_RATIO = 0.3f;
  private static final float ZERO_OFFSET_RATIO = 0;
  private static final float EXPANDED_HEIGHT_RATIO = 0.8f;
  private ViewGroup iconView;
  private ViewGroup detailView;
  /**
   * Whether the detail form is showing; setExpanded keeps this in step with which child is visible
   * and with the window size.
   */
  private boolean expanded = false;
  private ViewGroup formView;
  private Spinner sceneSpinner;
  private Spinner callbackSpinner;
  private MockListener mockListener;
  private List<ParamRowView> paramRows;
  /**
   * Name of the scene last passed to setMockScene; passing the same name again leaves the form,
   * its rows and the selected case untouched.
   */
  private String sceneName;
  /**
   * Window x/y captured just before expanding, so collapsing puts the icon back where it had been
   * dragged.
   */
  private final Point savedPosition = new Point();
  private List<MockCaseView> caseRows;
  /**
   * Key of the case whose params are shown; a second press on that same case does nothing.
   */
  private String selectedCaseKey;
  private TextView hintText;

  public MockPanelView(Context context) {
    this(context, null);
  }

  public MockPanelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MockPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void setMockListener(MockListener mockListener) {
    if (PatchProxy.proxy(new Object[]{mockListener}, this, changeQuickRedirect, false, "95d493a3c9a416e08dc526eefe97c5ec") != null) {
      return;
    }
    this.mockListener = mockListener;
  }

  private void init(Context context) {
    if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "10affc102c3892a48ff2f1aae2d43acf") != null) {
      return;
    }
    // Both children are inflated with attachToRoot false and then added by hand, so each keeps the
    // layout params from its own XML.
    iconView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mock_icon, this, false);
    iconView.setOnClickListener(this::onIconClick);
    addView(iconView);

    detailView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mock_detail, this, false);
    formView = detailView.findViewById(R.id.mock_detail_layout);
    sceneSpinner = formView.findViewById(R.id.mock_form_spinner_scene);
    callbackSpinner = formView.findViewById(R.id.mock_form_spinner_callback);
    Button mockBtn = formView.findViewById(R.id.mock_form_button_mock);
    hintText = formView.findViewById(R.id.mock_form_text_hint);
    mockBtn.setOnClickListener(this::onMockButtonClick);
    addView(detailView);

    // Starts collapsed: GONE keeps the hidden form out of layout, so only the icon takes space.
    iconView.setVisibility(VISIBLE);
    detailView.setVisibility(GONE);
    // ViewGroups skip onDraw by default; clearing this flag lets the view draw itself.
    setWillNotDraw(false);
  }

  private void onIconClick(View v) {
    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "7e339d4a8751bf40b6940600a480b17c") != null) {
      return;
    }
    setExpanded(!expanded);
  }

  private void onMockButtonClick(View v) {
    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "3cbc05f5977c7d54b68eada32abb5240") != null) {
      return;
    }
    // With no listener set, the press is ignored and no MockCase is built.
    if (mockListener != null) {
      MockCase mockCase = buildMockCase();
      mockListener.onMock(mockCase);
    }
  }

  private MockCase buildMockCase() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "3f8df8e7ad606fc474a33f72e65186d8");
    if (result != null) {
      return (MockCase) result.result;
    }
    if (sceneSpinner != null && callbackSpinner != null) {
      MockCase mockCase = new MockCase();
      // The names come straight from the spinners, so before a case is pressed they are the
      // entries of the mock_form_spinner_none resource.
      String scene = sceneSpinner.getSelectedItem().toString();
      String callback = callbackSpinner.getSelectedItem().toString();
      Map<String, Object> params = new HashMap<>();
      if (paramRows != null) {
        for (ParamRowView paramRowView : paramRows) {
          // Values come from ParamRowView.getValue, so text typed into the rows is sent, turned
          // back into an Integer where the case gave one; rows that share a label keep only the
          // last one put.
          params.put(paramRowView.getLabel(), paramRowView.getValue());
        }
      }
      mockCase.setSceneName(scene);
      mockCase.setCallbackName(callback);
      mockCase.setParams(params);
      return mockCase;
    }
    return null;
  }

  public void clearParamRows() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1ded5a06317f3e328be0f41125fdf527") != null) {
      return;
    }
    if (paramRows != null) {
      for (ParamRowView paramRow : paramRows) {
        formView.removeView(paramRow);
      }
      // Null rather than an empty list, so buildMockCase skips the loop and sends an empty params
      // map.
      paramRows = null;
    }
  }

  public void clearCaseRows() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "187b1e17ddcd4cc32b3d4c6489d11dc0") != null) {
      return;
    }
    if (caseRows != null) {
      for (MockCaseView caseRow : caseRows) {
        formView.removeView(caseRow);
      }
      caseRows = null;
    }
  }

  public void setMockScene(MockScene mockScene) {
    if (PatchProxy.proxy(new Object[]{mockScene}, this, changeQuickRedirect, false, "a89925cc44f61f3e12a8fdcbb474e853") != null) {
      return;
    }
    if (mockScene.getName().equals(sceneName)) {
      return;
    }
    clearCaseRows();
    clearParamRows();
    // The new scene's cases may share button texts with the last one's; a press must still pick them.
    selectedCaseKey = null;
    // Both pickers go back to "none", so Mock before a case is picked calls nothing.
    sceneSpinner.setAdapter(ArrayAdapter.createFromResource(formView.getContext(), R.array.mock_form_spinner_none, android.R.layout.simple_spinner_dropdown_item));
    callbackSpinner.setAdapter(ArrayAdapter.createFromResource(formView.getContext(), R.array.mock_form_spinner_none, android.R.layout.simple_spinner_dropdown_item));
    sceneName = mockScene.getName();
    hintText.setText(mockScene.getHint());
    // Case buttons go in from child index 3 upward in the map's iteration order, leaving the
    // form's first three children ahead of them; cases A and B land at 3 and 4.
    int index = 0;
    List<MockCaseView> newCaseRows = new ArrayList<>();
    for (Map.Entry<String, MockCase> entry : mockScene.getCases().entrySet()) {
      MockCaseView caseView = new MockCaseView(formView.getContext());
      caseView.setText(entry.getKey());
      formView.addView(caseView, 3 + index++);
      newCaseRows.add(caseView);
      MockCase mockCase = entry.getValue();
      // entry and mockCase are fresh in each loop pass, so every button's listener reports its own
      // case.
      caseView.setOnClickListener((v) -> onCaseClick(entry, mockCase, v));
    }
    this.caseRows = newCaseRows;
  }

  private void onCaseClick(Map.Entry<String, MockCase> entry, MockCase mockCase, View v) {
    if (PatchProxy.proxy(new Object[]{entry, mockCase, v}, this, changeQuickRedirect, false, "1f204fec168976d99e60b2d29690d719") != null) {
      return;
    }
    // A different case swaps out the param rows and both spinner contents; the same key again
    // keeps any edits the user typed.
    if (!entry.getKey().equals(selectedCaseKey)) {
      clearParamRows();
      int index;
      // Each spinner is disabled and holds only this case's name, so Mock sends exactly that scene
      // and callback.
      sceneSpinner.setFocusableInTouchMode(false);
      sceneSpinner.setEnabled(false);
      sceneSpinner.setAdapter(
              new ArrayAdapter<>(formView.getContext(), android.R.layout.simple_spinner_dropdown_item,
              new String[]{mockCase.getSceneName()}));
      sceneSpinner.setSelection(0);
      callbackSpinner.setFocusableInTouchMode(false);
      callbackSpinner.setEnabled(false);
      callbackSpinner.setAdapter(
              new ArrayAdapter<>(formView.getContext(), android.R.layout.simple_spinner_dropdown_item,
                      new String[]{mockCase.getCallbackName()}));
      callbackSpinner.setSelection(0);

      if (mockCase.getParams() != null) {
        List<ParamRowView> newRows = new ArrayList<>();
        index = 0;
        for (Map.Entry<String, Object> item : mockCase.getParams().entrySet()) {
          ParamRowView paramRow = new ParamRowView(formView.getContext());
          paramRow.setLabel(item.getKey());
          paramRow.setValue(item.getValue());
          // Param rows also start at index 3, so they sit above the case buttons; with params x
          // and y and cases A and B, the order becomes x, y, A, B.
          formView.addView(paramRow, 3 + index++);
          newRows.add(paramRow);
        }
        this.paramRows = newRows;
        // The key is recorded only when the case has params, so a case with no params rebuilds the
        // spinners on every press.
        selectedCaseKey = entry.getKey();
      }
    }
  }

  public void expand() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "fff1c108a02186687a69823918f2d0f0") != null) {
      return;
    }
    setExpanded(true);
  }

  private void setExpanded(boolean expanded) {
    if (PatchProxy.proxy(new Object[]{new Byte(expanded ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "46090764582c3a385aa04cc7ddef9ac6") != null) {
      return;
    }
    if (this.expanded == expanded) {
      return;
    }
    this.expanded = expanded;
    if (expanded) {
      // layoutParams belongs to the window this view floats in, so x and y here are the current
      // dragged position.
      savedPosition.set(layoutParams.x, layoutParams.y);
      iconView.setVisibility(GONE);

      Display display = getDisplay();
      // Full display width and 80% of its height, pinned to the top at 0,0; a 1080 by 2000 display
      // gives a 1080 by 1600 window.
      updateWindowLayout(0, 0, display.getWidth(), (int) (display.getHeight() * EXPANDED_HEIGHT_RATIO), Gravity.TOP, true);

      detailView.setVisibility(VISIBLE);
    } else {
      detailView.setVisibility(GONE);

      // Back to the saved spot at wrap-content size and centered; passing false makes the window
      // not focusable again.
      updateWindowLayout(savedPosition.x, savedPosition.y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, false);

      iconView.setVisibility(VISIBLE);
    }
  }

  private void updateWindowLayout(int x, int y, int width, int height, int gravity, boolean focus) {
    if (PatchProxy.proxy(new Object[]{new Integer(x), new Integer(y), new Integer(width), new Integer(height), new Integer(gravity), new Byte(focus ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "bad6d12c7e51e872f89cb192f7e13f7f") != null) {
      return;
    }
    // While layoutParams is null the window is left as it is.
    if (layoutParams != null) {
      layoutParams.x = x;
      layoutParams.y = y;
      layoutParams.width = width;
      layoutParams.height = height;
      layoutParams.gravity = gravity;
      if (focus) {
        // Without FLAG_NOT_FOCUSABLE the expanded window can take key focus, which the param
        // EditTexts need for typing; FLAG_NOT_TOUCH_MODAL lets touches outside reach the windows
        // behind, and FLAG_WATCH_OUTSIDE_TOUCH reports them so onOutsideTouch can collapse.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      } else {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      }
      windowManager.updateViewLayout(this, layoutParams);
    }
  }

  @Override
  public Point getInitialPosition(DisplayMetrics metrics) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{metrics}, this, changeQuickRedirect, false, "a44296557fd9a221eb50e97722991c6a");
    if (result != null) {
      return (Point) result.result;
    }
    Point point = new Point();
    // Negative fractions of the screen size; the int cast truncates toward zero, so a 1080 by 2340
    // screen gives x = -540 and y = -467.
    point.x = (int) (metrics.widthPixels * -0.5f);
    point.y = (int) (metrics.heightPixels * -0.19999999f);
    return point;
  }

  /**
   * 展开所有之后禁止拖动
   *
   * @param event 触摸事件
   * @return 是否达到拖动阈值
   */
  @Override
  public boolean isDragThresholdReached(MotionEvent event) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, "201e4e1bda5b81b4792e7ec21ae4843c");
    if (result != null) {
      return (Boolean) result.result;
    }
    // When expanded the answer is false without asking the parent class, so the full-screen form
    // never starts a drag.
    return !expanded && super.isDragThresholdReached(event);
  }

  /**
   * 按屏幕尺寸测量图标与详情视图
   *
   * @param display 当前 display
   */
  @Override
  public void onDisplayReady(Display display) {
    if (PatchProxy.proxy(new Object[]{display}, this, changeQuickRedirect, false, "f17954217b77fc5f8cbb44980105184a") != null) {
      return;
    }
    Point size = new Point();
    display.getSize(size);
    // Both children are measured against the display size here, so the detail view is measured
    // even while it is GONE.
    iconView.measure(size.x, size.y);
    detailView.measure(size.x, size.y);
  }

  @Override
  public void onOutsideTouch() {
    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "5597679c878d58b9482bafdae3b14a96") != null) {
      return;
    }
    // Any touch outside the window collapses the panel; setExpanded ignores it when already
    // collapsed.
    setExpanded(false);
  }
}
