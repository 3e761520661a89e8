/*
 * Lets the user pick a picture for a scene or an area from a grid and returns the choice to the
 * caller. The intent supplies "sceneId" (the preference key) and "flag". Flag "scene" shows 15
 * scene pictures and "area" shows 18 area pictures. Confirming stores the chosen drawable id under
 * the key in the "sceneId" or "areaId" preferences, then finishes with result 100 or 110 and the
 * grid position.
 */
package com.ixroto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixroto.util.MResource;
import com.squareup.picasso.Picasso;

public class SmartSceneImage extends BaseAppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private Button back, confirm;
    /**
     * Scene or area id, used as the preference key for the picked drawable.
     */
    private String sceneAreaId;
    /**
     * Selects the picture set and the preference file; read by the adapter and the confirm
     * handler.
     */
    private String flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("R.layout.smart_scene_image");
        sceneAreaId = getIntent().getExtras().getString("sceneId");
        flag = getIntent().getExtras().getString("flag");
        initView();
    }
    /**
     * Same order as SmartSceneActivity's scenePic, because the returned position is used there as
     * an index into that array.
     */
    private int[] scenePic = new int[]{
            MResource.getIdByName("R.drawable.scene_gallery_0"),
            MResource.getIdByName("R.drawable.scene_gallery_1"),
            MResource.getIdByName("R.drawable.scene_gallery_2"),
            MResource.getIdByName("R.drawable.scene_gallery_3"),
            MResource.getIdByName("R.drawable.scene_gallery_4"),
            MResource.getIdByName("R.drawable.scene_gallery_5"),
            MResource.getIdByName("R.drawable.scene_gallery_6"),
            MResource.getIdByName("R.drawable.scene_gallery_7"),
            MResource.getIdByName("R.drawable.scene_gallery_8"),
            MResource.getIdByName("R.drawable.scene_gallery_9"),
            MResource.getIdByName("R.drawable.scene_gallery_10"),
            MResource.getIdByName("R.drawable.scene_gallery_11"),
            MResource.getIdByName("R.drawable.scene_gallery_12"),
            MResource.getIdByName("R.drawable.scene_gallery_13"),
            MResource.getIdByName("R.drawable.scene_gallery_14"),

    };

    private int[] areaPic = new int[]{
            MResource.getIdByName("R.drawable.room_gallery_0"),
            MResource.getIdByName("R.drawable.room_gallery_1"),
            MResource.getIdByName("R.drawable.room_gallery_2"),
            MResource.getIdByName("R.drawable.room_gallery_3"),
            MResource.getIdByName("R.drawable.room_gallery_4"),
            MResource.getIdByName("R.drawable.room_gallery_5"),
            MResource.getIdByName("R.drawable.room_gallery_6"),
            MResource.getIdByName("R.drawable.room_gallery_7"),
            MResource.getIdByName("R.drawable.room_gallery_8"),
            MResource.getIdByName("R.drawable.room_gallery_9"),
            MResource.getIdByName("R.drawable.room_gallery_10"),
            MResource.getIdByName("R.drawable.room_gallery_11"),
            MResource.getIdByName("R.drawable.room_gallery_12"),
            MResource.getIdByName("R.drawable.room_gallery_13"),
            MResource.getIdByName("R.drawable.room_more_share"),
            MResource.getIdByName("R.drawable.room_role_family"),
            MResource.getIdByName("R.drawable.room_role_guest"),
            MResource.getIdByName("R.drawable.room_role_master"),

    };
    /**
     * Each grid cell is a bare ImageView loaded by Picasso from the drawable chosen by flag and
     * position.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell already carries its holder as a tag, so only new cells create an
            // ImageView.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.image = new ImageView(getApplicationContext());
                convertView = holder.image;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (flag.equals("scene")) {
                // Loading into a recycled ImageView lets Picasso replace any pending load for that
                // view.
                Picasso.with(SmartSceneImage.this).load(scenePic[position]).into(holder.image);
            } else {
                Picasso.with(SmartSceneImage.this).load(areaPic[position]).into(holder.image);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; the click handler works from the position instead of from an item.
            return null;
        }

        @Override
        public int getCount() {
            // Only "area" selects the 18 area pictures; every other flag counts the scene
            // pictures.
            if (flag.equals("area")) return areaPic.length;
            else return scenePic.length;
        }
    };


    private void initView() {
        (back = (Button) findViewById("R.id.image_btn_smart_back")).setOnClickListener(this);
        gridView = (GridView) findViewById("R.id.image_gridview");
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    public class ViewHolder {
        ImageView image;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResource.getIdByName("R.id.image_btn_smart_back")) {
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(SmartSceneImage.this)
                .setTitle(MResource.getIdByName("R.string.remind"))
                .setMessage(
                        getString(MResource.getIdByName("R.string.smart_comfirm_choose_picture")))
                .setNegativeButton(MResource.getIdByName("R.string.cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(MResource.getIdByName("R.string.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a flag other than "scene" or "area", nothing is stored and the caller gets
                // RESULT_CANCELED.
                int result = RESULT_CANCELED;
                if(flag.equals("scene")) {
                    // apply() writes in the background; SmartSceneActivity later reads this key
                    // with getInt(id, -10).
                    getSharedPreferences("sceneId", Context.MODE_PRIVATE).edit().putInt(sceneAreaId,scenePic[position]).apply();
                    result = 100;
                }else if(flag.equals("area")){
                    getSharedPreferences("areaId", Context.MODE_PRIVATE).edit().putInt(sceneAreaId,areaPic[position]).apply();
                    result = 110;
                }
                Intent intent = new Intent();
                // The position, not the resource id, is returned, so the caller's array must match
                // this one's order.
                intent.putExtra("position", position);
                SmartSceneImage.this.setResult(result, intent);
                SmartSceneImage.this.finish();
            }
        }).create().show();
    }
}
