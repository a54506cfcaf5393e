/*
 * Lists the user's current orders and, when one is tapped, asks the server for that order's state
 * and opens MainActivity with a flag chosen from it. onResume sends the user id from the "login"
 * preferences through SyncServerSendRecvJson, and GetCurrentOrders fills the orders list and its
 * adapter from the JSON reply. An item click sends the tapped order's objid; getOrderState maps
 * the reply's state, go type, pay type and times to an int flag in the intent extras, stores the
 * order id and sometimes the go time on MyApp.instant, and finishes this activity. Both handlers
 * show a progress dialog between their onStart and onEnd.
 */
package com.example.pinchuzudesign2.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.adapter.OrdersAdapter;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jikei.web.dao.ServerSendCommand;

public class MyOrdersActivity extends PublicMessageActivity implements View.OnClickListener{


    Button backBtn;
    RelativeLayout topLayout;
    TextView headView;
    ListView ordersShow;
    /**
     * Set by GetCurrentOrders; item clicks index it by position, so it must match the adapter
     * currently shown.
     */
    List<Order> orders;
    Button historybtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the app object and makes it the shared context with public
        // flag 1; onResume repeats the last two so they hold each time this screen comes back.
        MyApp.instant.addActivity(this);
        setContentView(R.layout.activity_my_orders);
        MyApp.instant.setContext(MyOrdersActivity.this);
        MyApp.instant.setPublicflag(1);
        findView();
    }

    public void findView() {
    	backBtn=(Button)findViewById(R.id.head_left01);
    	historybtn=(Button)findViewById(R.id.hander_right01);
    	historybtn.setBackgroundResource(R.drawable.tradrecordbtn_bg);
    	headView=(TextView)findViewById(R.id.headtext);
        headView.setBackgroundResource(R.drawable.myorderstoptext);
        ordersShow=(ListView)findViewById(R.id.allorders);
        topLayout=(RelativeLayout)findViewById(R.id.titletop);
        topLayout.setBackgroundResource(R.drawable.myorderstopimage);
        backBtn.setBackgroundResource(R.drawable.historybtn_bg);
        backBtn.setOnClickListener(this);
        historybtn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
        	case R.id.hander_right01:
        		Bundle bundle=new Bundle();
        		// Like the left button, this opens MyHistoryorderActivity; it does not read the
        		// flag 0 sent with it.
        		bundle.putInt("flag", 0);
        		Intent intent=new Intent(MyOrdersActivity.this, MyHistoryorderActivity.class);
        		intent.putExtras(bundle);
        		startActivity(intent);
        		break;
            case R.id.head_left01:
                Intent intent3=new Intent(MyOrdersActivity.this,MyHistoryorderActivity.class);
                startActivity(intent3);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.instant.setContext(MyOrdersActivity.this);
        MyApp.instant.setPublicflag(1);
        // Orders are fetched on every resume, so coming back to this screen reloads them; with no
        // saved user id an empty one is sent.
        SharedPreferences preferences=getSharedPreferences("login", MODE_PRIVATE);
        String useridString=preferences.getString("userid", "");
        GetCurrentOrders currentOrders=new GetCurrentOrders();
        SyncServerSendRecvJson asyncTaks=new SyncServerSendRecvJson(HttpState.getOrders, currentOrders,7);
        Map<String, String> map=new HashMap<String, String>();
        map.put("userid", useridString);
        asyncTaks.execute(map);
        // The listener is set again on each resume; it reads orders at click time, so it uses
        // whatever the latest reply stored.
        ordersShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println(orders.get(position).getType()+"========="+orders.get(position).getState());
                getOrderState state=new getOrderState();
                SyncServerSendRecvJson stateTask=new SyncServerSendRecvJson(HttpState.getMyOrderState, state,10);
                Map<String, String> stateMap=new HashMap<String, String>();
                // Only the tapped order's objid is sent; the state used for routing comes from the
                // reply, not from the list row.
                stateMap.put("oid", orders.get(position).getObjid());
                stateTask.execute(stateMap);
            }
        });
    }

    /**
     * Handles the current-orders reply: a refused request shows a toast, a blank value keeps the
     * old list, and a non-empty value replaces orders and sets a new OrdersAdapter; a null reply
     * does nothing at all.
     */
    public class GetCurrentOrders implements HanderAction{
    	MyProgressDialog dialog=new MyProgressDialog();
    	@Override
    	public void onError(int error) {
    		
    	}

    	@Override
    	public void onMessage(Object serverSendCommand) {
    		ServerSendCommand ssc=(ServerSendCommand)serverSendCommand;
    		if (ssc!=null) {
    			if (ssc.isIsrequest()) {
    				if (!StringUtils.isBlank(ssc.getValue())) {
    					System.out.println(ssc.getValue());
    					Type type = new TypeToken<List<Order>>(){}.getType();
    					orders = MyApp.gsontools.getGson().fromJson(
    							ssc.getValue(), type);
    					// An empty array still sets an empty adapter after the message, clearing
    					// any rows shown before.
    					if (orders.size()==0) {
    						MessageErr("没有相应的订单");
    					}
    					ordersShow.setAdapter(new OrdersAdapter(MyOrdersActivity.this, orders));
    				}
    			}else {
    				Toast.makeText(MyOrdersActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
    			}
    		}
    			
    	}

    	@Override
    	public void onStart() {
    		dialog.show(MyOrdersActivity.this, "请稍等，正在为您请求数据...");
    	}

    	@Override
    	public void onEnd() {
    		dialog.remove();
    	}

    }


    /**
     * 请求订单状态，按状态跳转到主界面
     */
    class getOrderState implements HanderAction{
    	MyProgressDialog dialog=new MyProgressDialog();
    	@Override
    	public void onError(int error) {
    		
    	}

    	@Override
    	public void onMessage(Object serverSendCommand) {
    		// A null reply shows a toast and nothing else; otherwise the reply's type and its JSON
    		// value decide where to go.
    		ServerSendCommandOrder command=(ServerSendCommandOrder) serverSendCommand;
    		if (command==null) {
    			Toast.makeText(MyOrdersActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
    		}else {
    			if (command.isIsrequest()) {
    				Type type=new TypeToken<Order>(){}.getType();
    				Order order=MyApp.gsontools.getGson().fromJson(command.getValue(),type);
    				// Sent for every accepted reply, before the type check, so it goes out even
    				// when no screen is opened below.
    				Intent intent2=new Intent("cmt.broadcast");
    				sendBroadcast(intent2);
    				
    				// Only reply types 0 and 1 lead anywhere; any other type, or a stateF outside
    				// 0, 1, 2, 3, 6 and 7, leaves this screen open with no message.
    				if (command.getType()==0||command.getType()==1) {
    					if (order.getStateF()==0) {
    						// Both times are compared in epoch milliseconds; a go time of 10:30
    						// against a now time of 10:00 gives 1,800,000, a positive difference.
    						long nowTimeLong=order.getNowTime().getTime();
    						long gotimelong=order.getGoTime().getTime();
    						int flag=0;
    						Bundle bundle=new Bundle();
    						// goType 0: a positive difference gives flag 6 with the formatted go
    						// time, anything else flag 3, so flag is always set here.
    						if (order.getGoType()==0) {
    							System.out.println(nowTimeLong+"--------------"+gotimelong);
    							if (gotimelong-nowTimeLong>0) {
    								flag=6;
    								// The formatted go time is kept both in the extras and on
    								// MyApp.instant.
    								SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	    						bundle.putString("gotime", simpleDateFormat.format(order.getGoTime()));
    	    						
    	    						MyApp.instant.setGotimeString(simpleDateFormat.format(order.getGoTime()));
    							}else if (gotimelong-nowTimeLong<=0) {
    								flag=3;
    							}
    							
    						}else if (order.getGoType()==1||order.getGoType()==2) {
								// goType 1 or 2: a positive difference gives flag 4 with the go
								// time and a negative one flag 3 with type 1; a difference of
								// exactly 0 matches neither, so flag stays 0, as it does for any
								// other goType.
								if (gotimelong-nowTimeLong>0) {
									SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									bundle.putString("gotime", simpleDateFormat.format(order.getGoTime()));
									MyApp.instant.setGotimeString(simpleDateFormat.format(order.getGoTime()));
									flag=4;
								}else if (gotimelong-nowTimeLong<0) {
									flag=3;
									bundle.putInt("type", 1);
								}
							}
    						System.out.println(flag+"=22222222222222222222222222222222222222");
    						bundle.putInt("flag", flag);
    						// The order id goes onto MyApp.instant as well as into the extras,
    						// here and in every branch below.
    						MyApp.instant.setOrderidString(order.getObjid());
    						bundle.putString("orderid", order.getObjid());
    							Intent intent=new Intent(MyOrdersActivity.this, MainActivity.class);
    							intent.putExtras(bundle);
    							startActivity(intent);
							
    							// finish() follows startActivity, so going back from MainActivity
    							// does not return to this list.
    							MyOrdersActivity.this.finish();
						}else if (order.getStateF()==1) {
							Bundle bundle=new Bundle();
    						bundle.putInt("flag", 5);
    						MyApp.instant.setOrderidString(order.getObjid());
    						bundle.putString("orderid", order.getObjid());
    						// stateF 1 gives flag 5 and also passes the order's pay-cash setting.
    						bundle.putBoolean("paycash", order.isPayCash());
							Intent intent=new Intent(MyOrdersActivity.this, MainActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							MyOrdersActivity.this.finish();
						}
    					else if (order.getStateF()==2) {
    						System.out.println(order.getStateF()+"ppppppppppppppppppppppppppppppppppppppppp");
    						Bundle bundle=new Bundle();
	    					bundle.putInt("flag", 7);
	    					MyApp.instant.setOrderidString(order.getObjid());
	    					bundle.putString("orderid", order.getObjid());
	    					Intent intent=new Intent(MyOrdersActivity.this, MainActivity.class);
	    						intent.putExtras(bundle);
	    						startActivity(intent);
	    						MyOrdersActivity.this.finish();
    						
						}else if (order.getStateF()==3) {
							// stateF 3 with pay-cash set gives flag 8 for payType 0 and 16 for any
							// other payType; without pay-cash it gives flag 9.
							if (order.isPayCash()) {
								Bundle bundle=new Bundle();
								MyApp.instant.setOrderidString(order.getObjid());
								bundle.putString("orderid", order.getObjid());
								if (order.getPayType()==0) {
									bundle.putInt("flag", 8);
								}else {
									bundle.putInt("flag", 16);
								}
								
								Intent intent=new Intent(MyOrdersActivity.this , MainActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
								MyOrdersActivity.this.finish();
							}else {
								Bundle bundle=new Bundle();
								MyApp.instant.setOrderidString(order.getObjid());
								bundle.putString("orderid", order.getObjid());
								bundle.putInt("flag", 9);
								Intent intent=new Intent(MyOrdersActivity.this, MainActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
								MyOrdersActivity.this.finish();
							}
						}else if (order.getStateF()==6) {
							Bundle bundle=new Bundle();
							MyApp.instant.setOrderidString(order.getObjid());
							bundle.putString("orderid", order.getObjid());
							// stateF 6 gives flag 15 for a single order and 10 otherwise.
							if (order.isSingle()) {
								bundle.putInt("flag", 15);
							}else {
								bundle.putInt("flag", 10);
							}
								Intent intent=new Intent(MyOrdersActivity.this, MainActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
								MyOrdersActivity.this.finish();
								
						}else if (order.getStateF()==7) {
							Bundle bundle=new Bundle();
							MyApp.instant.setOrderidString(order.getObjid());
							bundle.putString("orderid", order.getObjid());
							// stateF 7 makes the same payType choice as the pay-cash case of
							// stateF 3, 8 for payType 0 else 16, without checking pay-cash.
							if (order.getPayType()==0) {
								bundle.putInt("flag", 8);
							}else {
								bundle.putInt("flag", 16);
							}
							Intent intent=new Intent(MyOrdersActivity.this, MainActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							MyOrdersActivity.this.finish();
							
		    				
						}
    				}
    			}
    		}
    	}

    	@Override
    	public void onStart() {
    		dialog.show(MyOrdersActivity.this, "正在请求数据，请稍等...");
    	}

    	@Override
    	public void onEnd() {
    		dialog.remove();
    	}

    }
}
