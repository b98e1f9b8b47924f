/*
 * Product detail screen. It takes the "good" map passed in its arguments and posts its product id
 * to the detail endpoint. On a C10000 reply it fills the carousel, name, stock, return policy and
 * prices from the returned map. The detail rows are grouped into a spec grid. Tapping a spec
 * rebuilds a colour grid limited to that spec, and tapping a colour stores the chosen row in
 * sheet, which the add-to-cart and buy buttons both require. The views are field references set by
 * initView in onCreateView, so loadProduct needs them assigned before the detail reply is applied.
 * The chat button logs the stored user in to the customer-service chat when needed before opening
 * it.
 */
package cn.elvotro.qsmm.amodule.shop.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvotro.qsmm.Constants;
import cn.elvotro.qsmm.R;
import cn.elvotro.qsmm.amodule.login.LoginActivity;
import cn.elvotro.qsmm.amodule.main.fragment.BaseFragment;
import cn.elvotro.qsmm.amodule.order.activity.ConfirmOrderActivity;
import cn.elvotro.qsmm.amodule.shop.activity.ShopCartActivity;
import cn.elvotro.qsmm.amodule.shop.adapter.ImageAdapter;
import cn.elvotro.qsmm.amodule.shop.adapter.VersionAdapter;
import cn.elvotro.qsmm.bean.NewJsonResult;
import cn.elvotro.qsmm.http.HttpUtil;
import cn.elvotro.qsmm.utils.ActyUtil;
import cn.elvotro.qsmm.utils.DisplayUtil;
import cn.elvotro.qsmm.utils.ExceptionUtil;
import cn.elvotro.qsmm.utils.JsonUtil;
import cn.elvotro.qsmm.utils.SPUtil;
import cn.elvotro.qsmm.utils.ToastUtil;
import cn.elvotro.qsmm.views.AmountView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class BasicDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Colour choices for the currently selected spec; rebuilt from copies of the detail rows on
     * every spec tap.
     */
    List<Map<String, String>> listColorMap = new ArrayList<>();
    /**
     * One entry per distinct productSpec; each entry is the first detail row map having that spec,
     * marked with isSelect.
     */
    List<Map<String, String>> listVersionMap = new ArrayList<>();
    private String color = "";//颜色
    private String versionstr = "";//型号
    private String sheetId = "";//单品id
    List<Map<String, String>> listImg;
    GridView colorGrid;
    GridView versionGrid;
    View viewVersion;
    View viewColor;
    View view;
    RollPagerView goodImageView;
    /**
     * Argument map from the caller; it carries either id or productId and may carry price,
     * specPrice and productName, all read later.
     */
    HashMap<String, Object> map;
    int num = 0;
    TextView productName;//商品名称
    TextView productStock;//商品库存
    View viewnew;//上新标志
    View sheetView;
    View productView;
    TextView productUnivalent;
    TextView presentPrice;
    TextView timeLeft;
    View panicView;//抢购部分布局

    TextView sheetPrice;//显示价格
    /**
     * Detail row picked in the colour grid; null until a colour is tapped, and buy and add-to-cart
     * refuse to proceed while it is null.
     */
    Map sheet;
    AmountView numview;
    View btnShop;
    Button btnShopAdd;
    Button btnBuy;
    /**
     * Parsed data of the last C10000 detail reply, replaced on each successful load.
     */
    private Map productMap = new HashMap();
    TextView freight;
    TextView purchase;//显示是否支持退货
    View btnKefu;

    @Override
    public void initData() {
        // Cart rows bound by ShopCartAdapter carry productId rather than id, so both keys are
        // accepted here and in the button handlers.
        map = (HashMap<String, Object>) getArguments().getSerializable("good");
        Map<String, String> params = new HashMap<>();
        if (map.containsKey("id")) {
            params.put("productId", map.get("id").toString());
        } else {
            params.put("productId", map.get("productId").toString());
        }
        HttpUtil.post("http://api.shopapp.example/ShopApp/app/appindex/selGeneralDetail", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                // On C10000 the data payload is converted to a map and rendered; any other code
                // only toasts the server message and leaves the views unfilled.
                if ("C10000".equals(jsonResult.getCode())) {
                    productMap = JsonUtil.json2map(jsonResult.getData().toString());
                    loadProduct(productMap);

                } else {
                    ToastUtil.toastShort(jsonResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.toastShort(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void loadProduct(final Map productMap) {
        // Each image map must carry imgPath, which the buy button later reads from the first entry
        // as the order thumbnail.
        listImg = (List<Map<String, String>>) productMap.get("images");
        ImageAdapter imageAdapter = new ImageAdapter(listImg);
        goodImageView.setAdapter(imageAdapter);
        // isReturn is read as a string; "0" shows that returns and exchanges are supported, any
        // other value shows that they are not.
        purchase.setText("0".equals(productMap.get("isReturn").toString()) ? "该商品支持退换货" : "该商品不支持退换货");

        productName.setText(productMap.get("productName").toString());
        productStock.setText(Html.fromHtml("剩余<font color='#F29149'>" + productMap.get("stock").toString() + "</font>件"));
        //TODO 运费
        freight.setText("运费信息暂无");

        // Compared without toString, so the marker shows only when isGroom is the string "0".
        if ("0".equals(productMap.get("isGroom"))) {
            viewnew.setVisibility(View.VISIBLE);
        } else {
            viewnew.setVisibility(View.GONE);
        }
        // Rush mode: the regular price is struck through, the rush price is shown as the current
        // price, and the panic layout shows the endString text.
        if ("0".equals(productMap.get("isRush").toString())) {
            productUnivalent.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            productUnivalent.setText(productMap.get("price").toString());
            presentPrice.setText(Constants.getPrice(productMap.get("rushPrice").toString()));
            panicView.setVisibility(View.VISIBLE);
            timeLeft.setText(productMap.get("endString").toString());

        } else {
            // Without a rush sale the struck price is hidden. Its LinearLayout params object is
            // given a 5dp left margin and set on presentPrice, so both views now hold that same
            // params object.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) productUnivalent.getLayoutParams();
            llp.setMargins(DisplayUtil.dip2px(context, 5), 0, 0, 0);
            presentPrice.setLayoutParams(llp);
            presentPrice.setTextColor(context.getResources().getColor(R.color.red_color));
            productUnivalent.setVisibility(View.GONE);
            // Price precedence is caller price, then caller specPrice, then server price; a cart
            // row with specPrice "99" and no price shows Constants.getPrice("99").
            if (map.containsKey("price")) {
                presentPrice.setText(Constants.getPrice(map.get("price").toString()));
            }else if (map.containsKey("specPrice")){
                presentPrice.setText(Constants.getPrice(map.get("specPrice").toString()));
            }else {
                presentPrice.setText(Constants.getPrice(productMap.get("price").toString()));
            }
            panicView.setVisibility(View.GONE);
        }

        // Each detail row is one spec and colour combination with its own id, specStock, specPrice
        // and dropPrice.
        final List<Map<String, String>> detailsList = (List<Map<String, String>>) productMap.get("details");
        List<String> containsList = new ArrayList<>();
        //型号的显示
        listVersionMap.clear();
        // Keeps the first row per spec. Rows (A, red), (A, blue), (B, red) yield version entries A
        // and B. These are the original row maps, so isSelect is also written into detailsList,
        // and the local map shadows the field.
        for (int i = 0; i < detailsList.size(); i++) {
            Map<String, String> map = detailsList.get(i);
            String productSpec = map.get("productSpec");

            if (!containsList.contains(productSpec)) {
                containsList.add(productSpec);
                map.put("isSelect", "0");
                listVersionMap.add(map);
            }

        }

        // With no details the spec grid is left untouched, no colour can be picked, and sheet
        // stays null, which blocks buying.
        if (listVersionMap.size() > 0) {

            //显示规格并且设置点击事件
            viewVersion.setVisibility(View.VISIBLE);
            final VersionAdapter versionAdapter = new VersionAdapter(context, listVersionMap, true);
            versionGrid.setAdapter(versionAdapter);
            versionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single selection: only the tapped position gets "1" and every other entry is
                    // reset to "0".
                    for (int i = 0; i < listVersionMap.size(); i++) {
                        if (position == i) {
                            listVersionMap.get(i).put("isSelect", "1");
                        } else {
                            listVersionMap.get(i).put("isSelect", "0");
                        }
                    }
                    //通知刷新
                    versionAdapter.notifyDataSetChanged();
                    //颜色的显示
                    final String productSpec = listVersionMap.get(position).get("productSpec");
                    listColorMap.clear();
                    // Builds fresh maps of six keys from every row whose spec matches the tapped
                    // one. Spec A above gives red and blue, and their isSelect flags stay separate
                    // from detailsList.
                    for (int i = 0; i < detailsList.size(); i++) {
                        final Map<String, String> map = new HashMap<>();
                        map.put("specStock", detailsList.get(i).get("specStock"));
                        map.put("productColor", detailsList.get(i).get("productColor"));
                        map.put("dropPrice", detailsList.get(i).get("dropPrice"));
                        map.put("id", detailsList.get(i).get("id"));
                        map.put("productSpec", detailsList.get(i).get("productSpec"));
                        map.put("specPrice", detailsList.get(i).get("specPrice"));

                        if (map.get("productSpec").equals(productSpec)) {
                            map.put("isSelect", "0");
                            listColorMap.add(map);
                        }
                    }

                    // A new adapter and listener replace the previous ones on every spec tap, so
                    // the colour selection starts cleared; sheet keeps its last value until a
                    // colour is tapped.
                    if (listColorMap.size() > 0) {
                        viewColor.setVisibility(View.VISIBLE);
                        final VersionAdapter colorAdapter = new VersionAdapter(context, listColorMap, false);
                        colorGrid.setAdapter(colorAdapter);
                        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same single-selection rule as the spec grid, applied to the
                                // colour list.
                                for (int i = 0; i < listColorMap.size(); i++) {
                                    if (position == i) {
                                        listColorMap.get(i).put("isSelect", "1");
                                    } else {
                                        listColorMap.get(i).put("isSelect", "0");
                                    }
                                }
                                // The chosen colour row becomes the purchase unit. Its dropPrice
                                // goes to the struck-price view, which is visible only in rush
                                // mode, and its specPrice and specStock replace the shown price
                                // and stock.
                                sheet = listColorMap.get(position);
                                productUnivalent.setText(Constants.getPrice(sheet.get("dropPrice").toString()));
                                presentPrice.setText(Constants.getPrice(sheet.get("specPrice").toString()));
                                productStock.setText(Html.fromHtml("剩余<font color='#F29149'>" + sheet.get("specStock").toString() + "</font>件"));
                                colorAdapter.notifyDataSetChanged();
                                // A zero-stock row stays selected after the warning; the buy and
                                // add-to-cart handlers repeat the check before acting.
                                if ("0".equals(sheet.get("specStock").toString())) {
                                    ToastUtil.toastShort("商品库存不足");
                                }
                            }
                        });
                    }


                }
            });

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, then initView binds every field view that loadProduct and
        // onClick rely on.
        view = inflater.inflate(R.layout.fragment_basicdetails, null);
        initView();
        return view;
    }

    private void initView() {
        sheetPrice = (TextView) view.findViewById(R.id.sheet_price);
        productStock = (TextView) view.findViewById(R.id.product_stock);
        purchase = (TextView) view.findViewById(R.id.purchase);
        productView = view.findViewById(R.id.product_view);
        sheetView = view.findViewById(R.id.sheet_view);

        freight = (TextView) view.findViewById(R.id.freight);

        viewVersion = view.findViewById(R.id.view_version);
        viewColor = view.findViewById(R.id.view_color);
        colorGrid = (GridView) view.findViewById(R.id.color_grid);
        versionGrid = (GridView) view.findViewById(R.id.version_grid);
        productName = (TextView) view.findViewById(R.id.name);
        viewnew = view.findViewById(R.id.view_new);


        numview = (AmountView) view.findViewById(R.id.numview);
        btnBuy = (Button) view.findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(this);
        btnShop = view.findViewById(R.id.btn_shopcart);
        btnShop.setOnClickListener(this);
        btnKefu = view.findViewById(R.id.btn_kefu);
        btnKefu.setOnClickListener(this);
        btnShopAdd = (Button) view.findViewById(R.id.btn_shopcart_add);
        btnShopAdd.setOnClickListener(this);

        goodImageView = (RollPagerView) view.findViewById(R.id.goodImageView);
        // Sets the carousel height to the screen width, making the image area square across the
        // full width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenWidth(context));
        goodImageView.setLayoutParams(lp);

        productUnivalent = (TextView) view.findViewById(R.id.product_univalent);
        presentPrice = (TextView) view.findViewById(R.id.present_price);
        panicView = view.findViewById(R.id.panic_layout);
        timeLeft = (TextView) view.findViewById(R.id.time_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shopcart:
                ActyUtil.startActivity(context, ShopCartActivity.class);
                break;
            case R.id.btn_kefu://TODO 客服按钮
                // A chat session that already exists opens the service chat directly without
                // logging in again.
                if (ChatClient.getInstance().isLoggedInBefore()) {
                    Intent intent = new IntentBuilder(context)
                            .setServiceIMNumber("IM_SERVICE_NUMBER_PLACEHOLDER").build();
                    startActivity(intent);
                } else {
                    // The literal "userName" doubles as the default, so a stored name equal to it
                    // is treated as no logged-in user and opens the login screen.
                    String name = SPUtil.getInstance().getString("userName", "userName");
                    if ("userName".equals(name)) {
                        ActyUtil.startActivity(context, LoginActivity.class);
                    } else {
                        // Logs in to chat with the stored name; success opens the service chat.
                        ChatClient.getInstance().login(name, "IM_PASSWORD_PLACEHOLDER",new com.hyphenate.helpdesk.callback.Callback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new IntentBuilder(context)
                                        .setServiceIMNumber("IM_SERVICE_NUMBER_PLACEHOLDER").build();
                                startActivity(intent);

                            }

                            @Override
                            public void onError(int code, String error) {
                                // Any error code other than 204 is shown as a long toast of the
                                // SDK's error text.
                                switch (code) {
                                    case 204://未注册
                                        ActyUtil.startActivity(context, LoginActivity.class);
                                        break;
                                    default:
                                        ToastUtil.toastLong(error);
                                        break;
                                }



                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });

                    }
                }
                break;
            case R.id.btn_shopcart_add:
                // Requires a chosen colour row with stock other than "0". It then posts the
                // product id, detail id, spec, colour, price, the AmountView quantity and the
                // stored user name, which may be the "userName" default.
                Map<String, String> parms = new HashMap<>();
                if (sheet == null) {
                    ToastUtil.toastShort("请选择商品");
                    return;
                }
                if ("0".equals(sheet.get("specStock").toString())) {
                    ToastUtil.toastShort("商品库存不足");
                    return;
                }
                if (map.containsKey("id")) {
                    parms.put("productId", map.get("id").toString());
                } else {
                    parms.put("productId", map.get("productId").toString());
                }
                parms.put("detailId", sheet.get("id").toString());
                parms.put("productSpec", sheet.get("productSpec").toString());
                parms.put("productColor", sheet.get("productColor").toString());
                parms.put("specPrice", sheet.get("specPrice").toString());
                parms.put("nums", numview.getAmount() + "");
                parms.put("userName", SPUtil.getInstance().getString("userName", "userName"));
                HttpUtil.post("http://api.shopapp.example/ShopApp/app/appindex/addShoppingCart", parms, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        NewJsonResult jsonResult = JsonUtil.jsontobean(result);
                        // The reply only produces a toast; the cart count or total on this screen
                        // is not updated.
                        if ("C10000".equals(jsonResult.getCode())) {
                            ToastUtil.toastShort("添加购物车成功,请点击购物车查看");
                        } else {
                            ToastUtil.toastShort(jsonResult.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors are passed to ExceptionUtil and then toasted with the
                        // exception message.
                        ExceptionUtil.handleException(ex, "");
                        ToastUtil.toastShort(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                break;

            case R.id.btn_buy:
                // A non-null sheet implies loadProduct has run, so listImg is set; the first
                // image's path becomes the thumbnail, or the literal "thumbnail" when there are no
                // images.
                if (sheet != null) {
                    if ("0".equals(sheet.get("specStock").toString())) {
                        ToastUtil.toastShort("商品库存不足");
                        return;
                    }
                    HashMap<String, Object> sheetMap = new HashMap<>();
                    if (listImg.size() > 0) {
                        sheetMap.put("thumbnail", listImg.get(0).get("imgPath").toString());
                    } else {
                        sheetMap.put("thumbnail", "thumbnail");
                    }

                    if (map.containsKey("id")) {
                        // Unlike add-to-cart, the product id is stored as the original object
                        // without toString.
                        sheetMap.put("productId", map.get("id"));
                    } else {
                        sheetMap.put("productId", map.get("productId"));
                    }
                    sheetMap.put("productColor", sheet.get("productColor").toString());
                    sheetMap.put("detailId", sheet.get("id").toString());
                    sheetMap.put("productSpec", sheet.get("productSpec").toString());
                    sheetMap.put("specPrice", sheet.get("specPrice").toString());
                    // The product name comes from the argument map, not from the server reply, so
                    // callers must include productName.
                    sheetMap.put("productName", map.get("productName").toString());
                    sheetMap.put("nums", numview.getAmount());
                    Intent intent = new Intent();

                    // ConfirmOrderActivity receives type "product" plus a Bundle under "data"
                    // whose serializable "map" holds this single-item order.
                    intent.putExtra("type", "product");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", sheetMap);
                    intent.putExtra("data", bundle);

                    ActyUtil.startActivity(context, ConfirmOrderActivity.class, intent);

                } else {
                    ToastUtil.toastShort("请选择商品");
                }
                break;
        }
    }

}
