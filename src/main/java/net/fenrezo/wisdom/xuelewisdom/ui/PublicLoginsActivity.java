/*
 * Shows the public login platforms passed in the LOGIN_ITEMS extra as a five-column grid and opens
 * a login screen for the tapped one. An item with dockingId 24 opens AnHuiLoginActivity, and any
 * other opens RepublicLoginActivity, each given the item's dockingUrl. A successful result from
 * either is passed back unchanged to this activity's caller, and this screen then closes.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Public_Login;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.LoginItems;

public class PublicLoginsActivity extends AppCompatActivity {

    private ArrayList<M_Public_Login> publicList;
    private LoginItems mLoginItems;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_logins);
        recyclerView = findViewById(R.id.layout_login_items);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        publicList = new ArrayList<>();
        // The extra must hold a list of M_Public_Login; if it is missing, addAll receives null and
        // throws.
        publicList.addAll((ArrayList<M_Public_Login>) getIntent().getSerializableExtra("LOGIN_ITEMS"));
        mLoginItems = new LoginItems(publicList);
        recyclerView.setAdapter(mLoginItems);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        mLoginItems.setOnItemClickListener((adapter, view, object, position) -> {
            if (object.dockingId == 24) {
                //   安徽平台登录
                Intent intent = new Intent(PublicLoginsActivity.this, AnHuiLoginActivity.class);
                intent.putExtra("PARAM_URL", object.dockingUrl);
                startActivityForResult(intent, 11);
            } else {
                Intent intent = new Intent(PublicLoginsActivity.this, RepublicLoginActivity.class);
                intent.putExtra("PARAM_URL", object.dockingUrl);
                startActivityForResult(intent, 11);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 with RESULT_OK and non-null data is forwarded; a cancelled login keeps
        // this list open.
        if (requestCode == 11 && resultCode == RESULT_OK && null != data) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
