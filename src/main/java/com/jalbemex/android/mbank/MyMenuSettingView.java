/*
 * Lets the user arrange the My menu, with a drag-and-drop workspace that previews the current
 * icons and a horizontal strip of entries that can be added. onCreate first requires the security
 * module to be current. It then places one scaled icon per non-blank slot of
 * KEBMBank.menuData.values on a three-column grid, builds menuItems from the selected nodes of
 * KEBMBank.menuData.entries, and turns them into strip buttons. Finally it wires the save, cancel,
 * clear, home and exit buttons and shows a usage dialog. Long presses on the workspace reach
 * onLongClick, and other classes reach this screen through isEditing, menuItems and the static
 * setState.
 */
package com.jalbemex.android.mbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordara.android.dragndrop.CellLayout;
import com.lordara.android.dragndrop.DeleteZone;
import com.lordara.android.dragndrop.DragLayer;
import com.lordara.android.dragndrop.Workspace;
import com.jalbemex.android.mbank.common.ChildNode;
import com.jalbemex.android.mbank.common.ItemData;
import com.jalbemex.android.mbank.common.ItemDetail;
import com.jalbemex.android.mbank.common.SelectionState;
import com.jalbemex.android.mbank.common.V3MobilePlusHelper;

import java.util.ArrayList;

/**
 * <pre>
 * My 메뉴 설정 화면
 * </pre>
 */
public class MyMenuSettingView extends Activity implements View.OnClickListener, View.OnLongClickListener {
    
    /** menuState 동기화용 lock */
    private static final Object lock = new Object();
    /**
     * Usage text shown in the dialog at the end of onCreate every time the screen opens.
     */
    private static String helpText= "My 메뉴에 추가할 서비스 메뉴를 하단리스트에서 클릭하면 위의 미리보기 화면에 해당 메뉴가 추가 됩니다.\n\n추가된 메뉴를 다른 자리로 이동하거나 삭제를 하실려면 미리보기 화면에서 해당 메뉴 아이콘을 오래클릭후 다른 자리 혹은 휴지통으로 이동시키면 됩니다.";
    
    /**
     * 메뉴 상태 값 
     */
    private static int menuState = 1;
    
    /**
     * 메뉴 상태 설정
     * 
     * @param state
     */
    public static void setState(int state) {
        // menuState is static and shared by every instance, so writes go through the shared static
        // lock.
        synchronized(lock) {
            menuState = state;
        }
    }
    /** 
     * 메뉴 작업화면 및 배경화면 LayoutInflater
     */
    private LayoutInflater layoutInflater;

    /* 메뉴 드래그 레이어 */
    private DragLayer dragLayer;
    /**
     * 메뉴 작업화면
     */
    Workspace workspace;
    /**
     * 메뉴 작업화면 에디팅 상태
     */
    private boolean editing = false;

    /**
     * My 메뉴에 추가 가능한 메뉴 정보 리스트
     * 
     */
    public ArrayList<ItemDetail> menuItems = null;
    
    /**
     * 하단 메뉴 목록에 버튼 추가하기
     */
    private void addMenuViews() {
        
        // Does nothing when loadMenuItems found no menu data or the strip layout is absent, so
        // loadMenuItems must run first.
        if(menuItems!=null){
            LinearLayout menuList = (LinearLayout) findViewById(R.id.li_MyMenuLists);
            
            if(menuList!=null){
                
                for (int i = 0; i < menuItems.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    // count holds a drawable resource id here, copied from the node's level by
                    // loadMenuItems.
                    imageView.setImageResource(((ItemDetail) menuItems.get(i)).count);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            getResources().getInteger(R.integer.myMenuImageView_width),
                            LinearLayout.LayoutParams.FILL_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setPadding(2, 15, 2, 2);                    
                    // Each button carries its position in menuItems as its tag, while all buttons
                    // share one listener class.
                    imageView.setTag(i);
                    imageView.setOnClickListener(new AddMenuClickListener(this));
                    menuList.addView(imageView);
                }
                
                HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv_MyMenuLists);
                hsv.setOnTouchListener(new MenuScrollTouchListener(this));
                
                ImageView mImageView = (ImageView) findViewById(R.id.img_LeftArrow);
                mImageView.setOnClickListener(new MyMenuScrollBackListener(this));
                // The strip starts at its left edge, so the left arrow begins hidden.
                mImageView.setVisibility(View.INVISIBLE);
                
                mImageView = (ImageView) findViewById(R.id.img_RightArrow);
                mImageView.setOnClickListener(new MyMenuScrollForwardListener(this));
                
                // With four or fewer entries the right arrow is hidden as well; with five or more
                // it stays visible.
                if(menuItems.size()<=4){
                    mImageView.setVisibility(View.INVISIBLE);
                }               
            }
        }
    }
    /**
     * My 메뉴에 추가 가능한 메뉴 리스트 만들기
     */
    private void loadMenuItems() {
        
        // If menuData is null, menuItems stays null, and addMenuViews then adds nothing.
        if(KEBMBank.menuData != null){
            
            menuItems = new ArrayList<ItemDetail>();
            
            // Walks the three-level tree depth first: each top-level entry, then its items, then
            // each item's subItems. Every node marked selected becomes one ItemDetail, added
            // before its own children, and null item or sub-item lists are skipped.
            for(int i=0;i<KEBMBank.menuData.entries.size();i++){
                
                if(((SelectionState) KEBMBank.menuData.entries.get(i)).entry.selected){
                    
                    ItemDetail menuDetail = new ItemDetail();
                    
                    menuDetail.name = ((SelectionState) KEBMBank.menuData.entries.get(i)).entry.title;
                    menuDetail.code = ((SelectionState) KEBMBank.menuData.entries.get(i)).entry.code;
                    // The node's level goes into count, which addMenuViews later passes to
                    // setImageResource.
                    menuDetail.count = ((SelectionState) KEBMBank.menuData.entries.get(i)).entry.level;
                    menuItems.add(menuDetail);
                }
                
                if(((SelectionState) KEBMBank.menuData.entries.get(i)).items!=null){
                    
                    for(int j=0;j<((SelectionState) KEBMBank.menuData.entries.get(i)).items.size();j++){
                        
                        if(((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).item.selected){
                            
                            ItemDetail menuDetail = new ItemDetail();
                            
                            menuDetail.name = ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).item.title;
                            menuDetail.code = ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).item.code;
                            menuDetail.count = ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).item.level;
                            menuItems.add(menuDetail);
                        }
                        if(((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).subItems!=null){
                            
                            for(int k=0;k<((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).subItems.size();k++){
                                
                                if(((ItemData) ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).subItems.get(k)).selected){
                                    ItemDetail menuDetail = new ItemDetail();
                                    
                                    menuDetail.name = ((ItemData) ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).subItems.get(k)).title;
                                    menuDetail.code = ((ItemData) ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).subItems.get(k)).code;
                                    menuDetail.count = ((ItemData) ((ChildNode) ((SelectionState) KEBMBank.menuData.entries.get(i)).items.get(j)).subItems.get(k)).level;
                                    menuItems.add(menuDetail);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 화면 클릭 이벤트 처리 (처리 없음)
     * 
     */
    @Override
    public void onClick(View v) {
        
    }
    /**
     * 메뉴 설정화면 생성
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the check fails, only the notice is shown and none of the views below are created,
        // so the layout fields stay null.
        if (!V3MobilePlusHelper.isV3MobilePlusUpToDate(this)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.notice);
            adb.setMessage(R.string.mudule_install_check_message);
            adb.setPositiveButton(R.string.done,new ExitConfirmListener2(this));
            adb.show();
        } else {     
            setContentView(R.layout.mymenusettingview);

            V3MobilePlusHelper.installV3MobilePlus(this);
            V3MobilePlusHelper.startV3MobilePlus(this);
                
            this.layoutInflater = this.getLayoutInflater();
            
            //레이 아웃 초기화 부분
            this.dragLayer = (DragLayer) findViewById(R.id.drag_layer);
            // The workspace and delete zone are both looked up inside the drag layer and linked
            // with it before any icon is placed.
            this.workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
            this.dragLayer.a(workspace);
            
            LinearLayout recycle = (LinearLayout) findViewById(R.id.li_MyMenuList);
            //메뉴 삭제 영역
            DeleteZone deleteZone = (DeleteZone) dragLayer.findViewById(R.id.delete_zone);
            
            deleteZone.a(this);
            deleteZone.a(dragLayer);
            deleteZone.a(recycle);
            dragLayer.a(deleteZone);
            
            // Long presses on the workspace are routed to this class's onLongClick.
            workspace.setLongClickable(true);
            workspace.setOnLongClickListener(this);
            workspace.a(dragLayer);                    
            workspace.a(this);
            
            // Slot i maps to column i%3 and row i/3, so slot 4 lands at column 1, row 1 and slot 6
            // at column 0, row 2; slots holding the blank icon are skipped and their cell stays
            // empty.
            for(int i=0;i<KEBMBank.menuData.values.size();i++){

                if(((ItemDetail) KEBMBank.menuData.values.get(i)).count != R.drawable.icon_main_blank){
                    
                    int xPos = 0;
                    int yPos = 0;
                    
                    // The i==0 branch gives the same 0,0 that the formula would.
                    if(i==0){
                        xPos = 0;
                        yPos = 0;
                    }else{
                        xPos = i%3;
                        yPos = (int)(i/3);
                    }
                                        
                    Bitmap source = BitmapFactory.decodeResource(this.getResources(), ((ItemDetail) KEBMBank.menuData.values.get(i)).count);
                    // Each icon is decoded from the slot's resource id and scaled to 101 by 113
                    // pixels, and the slot's name is kept as the view's tag.
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(source, 101, 113, true);
                    ImageView iv = new ImageView(this);
                    iv.setImageBitmap(scaleBitmap);
                    // Clicks go to this activity's onClick, whose body is empty.
                    iv.setOnClickListener(this);
                    iv.setTag(((ItemDetail) KEBMBank.menuData.values.get(i)).name);
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    workspace.a(iv, xPos, yPos);
                }            
            }
            // menuItems has to be built before addMenuViews reads it.
            loadMenuItems();
            addMenuViews();
            
            ((ImageView)findViewById(R.id.img_HomeMenu)).setOnClickListener(new MyMenuHomeClickListener(this));
            ((ImageView)findViewById(R.id.img_BMenuSave)).setOnClickListener(new MyMenuSaveListener(this));
            ((ImageView)findViewById(R.id.img_BMenuCancel)).setOnClickListener(new MyMenuCancelListener(this));
            ((ImageView)findViewById(R.id.img_BMenuClean)).setOnClickListener(new ClearMenuClickListener(this));
            ((ImageView)findViewById(R.id.img_BMenuAppExit)).setOnClickListener(new ExitDialogClickListener(this));
            
            //메뉴 이용안내창
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // The usage dialog opens every time the screen is created, after all views are set up,
            // and DialogDismissListener handles its button.
            builder1.setTitle("이용안내");                
            builder1.setMessage(MyMenuSettingView.helpText);
            
            builder1.setPositiveButton("확인", new DialogDismissListener(this));
              
             builder1.show();
        }
    }
    /**
     * 메뉴 아이콘 오래 클릭시 이벤트 처리
     * 
     */
    @Override
    public boolean onLongClick(View v) {
        
        boolean result = true;
        
        // While editing is true, the press is reported as not handled by returning false.
        if (!editing) {
            com.lordara.android.dragndrop.c cellInfo;
            // The cell info comes from the view's own tag when the pressed view is a CellLayout,
            // and otherwise from its parent's tag.
            if ((v instanceof CellLayout)) {
                cellInfo = (com.lordara.android.dragndrop.c) v.getTag();
            } else {
                cellInfo = (com.lordara.android.dragndrop.c) ((View) v.getParent()).getTag();
            }
            
            // A missing cell info still consumes the press by returning true.
            if (cellInfo == null) {
                return true;
            } else {
                // Further action happens only when workspace.g() is true; which workspace call
                // follows depends on whether cellInfo.a is null and, in that case, on cellInfo.g.
                if (workspace.g()) {
                    if( cellInfo.a == null ) {
                        Log.d("MyMenuSettingView", "cellInfo.cell == null");

                        if(cellInfo.g) {
                            workspace.h();
                        }
                    } else {
                        Log.d("MyMenuSettingView", "cellInfo.cell != null");

                        workspace.a(cellInfo);
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }
    /**
     * 에디팅 상태 체크
     * 
     * @return boolean
     */
    public final boolean isEditing()
    {
        // Returns the private flag that onLongClick checks before handling a press.
        return editing;
    }
}
