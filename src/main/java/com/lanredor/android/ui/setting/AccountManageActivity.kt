package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ActivityAccountManageBinding

/**
 * The accounts screen: the list of signed-in catalogues. Its rows (AuthenticationAdapter over the
 * database's authentications, each opening AccountManageDetailActivity) come in with the database
 * and the sign-in screens; until then the list is empty.
 */
class AccountManageActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAccountManageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountManageActivity::class.java))
        }
    }
}
