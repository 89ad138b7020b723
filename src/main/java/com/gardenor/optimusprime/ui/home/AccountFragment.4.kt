package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Divider
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.views.BaseInputText
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.Utils

class AccountFragment : Fragment() {

    companion object {
        fun instance(deeplink: String): AccountFragment =
            AccountFragment().apply {
                // The deeplink travels with the fragment through BundleManager instead of a
                // constructor argument, because fragments are built through their no-argument
                // constructor.
                BundleManager()
                    .attachDeeplink(deeplink)
                    .into(this)
            }
    }

    @Composable
    fun TabAccountLoggedOut(userConnected: Boolean?) {
        // Each observed LiveData reads as null until it first emits, so every use below supplies a
        // fallback or compares against true.
        val login by loginViewModel.loginLD.observeAsState()
        val password by loginViewModel.passwordLD.observeAsState()
        // This stays local to the composition rather than in the view model, so it resets to
        // hidden whenever this content leaves the composition.
        var passwordVisible by remember { mutableStateOf(false) }
        val loginButtonClickable by loginViewModel.loginButtonClickable.observeAsState()
        val loading by loginViewModel.loading.observeAsState()
        // One flag drives the error state of both fields, so the login and password fields always
        // show their errors together.
        val errorInputFields by loginViewModel.errorInputFields.observeAsState()

        Column(
            modifier = Modifier
                .background(Color(DSTheme.colors.colorSecondary))
                .padding(
                    horizontal = 16.dp,
                    vertical = 20.dp
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                modifier = Modifier.align(Alignment.Start),
                text = stringResource(R.string.login_loyalty_title),
                color = Color(DSTheme.colors.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .align(Alignment.Start),
                text = stringResource(viewModel.loginLoyaltyText),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp
            )

            BaseInputText(
                modifier = Modifier.padding(top = 20.dp),
                ietHint = loginViewModel.ietHint,
                text = login ?: "",
                errorText = stringResource(R.string.wrong_mail_address),
                leadingIcon = Icons.Filled.Person,
                isError = errorInputFields,
                inputType = loginViewModel.inputType,
                onTextChange = {
                    loginViewModel.loginLD.value = it
                }
            )

            BaseInputText(
                modifier = Modifier.padding(top = 16.dp),
                ietHint = stringResource(R.string.password),
                text = password ?: "",
                errorText = stringResource(R.string.wrond_password),
                leadingIcon = Icons.Filled.Lock,
                isError = errorInputFields,
                inputType = KeyboardType.Password,
                isPasswordVisible = passwordVisible,
                onTrailingIconClick = { passwordVisible = it },
                onTextChange = {
                    loginViewModel.passwordLD.value = it
                }
            )
            Text(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable { onClickForgotPassword() },
                text = stringResource(R.string.forgot_your_password),
                color = Color(DSTheme.colors.colorAccentText)
            )

            // While loading or once connected, a progress indicator replaces the login button
            if (loading != true && userConnected != true) {
                // With no emitted value yet, the button stays disabled until loginButtonClickable
                // reports true.
                DefaultButton(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                    text = stringResource(R.string.login).uppercase(),
                    onClick = {
                        onClickLogin()
                    },
                    enable = loginButtonClickable ?: false,
                    buttonColor = Color(DSTheme.colors.colorAccent),
                    textColor = Color(DSTheme.colors.textButtons)
                )
            } else {
                CircularProgressIndicator(color = Color(DSTheme.colors.colorAccent))
            }

            Text(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable { Utils.contactUs(requireContext()) },
                text = buildAnnotatedString {
                    withStyle(style = SpanStyle(color = Color(DSTheme.colors.text))) {
                        append(stringResource(R.string.contact_us_problem_part1))
                        // The separating space sits inside the first span, so it takes the plain
                        // text colour and not the accent colour.
                        append(" ")
                    }

                    withStyle(style = SpanStyle(color = Color(DSTheme.colors.colorAccent))) {
                        append(stringResource(R.string.contact_us_problem_part2))
                    }
                }
            )

            Divider(
                modifier = Modifier
                    .padding(top = 30.dp)
                    .alpha(0.5f),
                color = Color(DSTheme.colors.colorAccentText),
                thickness = 1.dp
            )

            Text(
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(top = 20.dp),
                text = stringResource(R.string.join_loyalty_title),
                color = Color(DSTheme.colors.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                modifier = Modifier
                    .padding(top = 6.dp),
                text = stringResource(viewModel.joinProgramText),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp
            )

            // Unlike the login button, this one is never swapped for a progress indicator, so
            // sign-up stays reachable while a login is loading.
            DefaultButton(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.signup).uppercase(),
                onClick = {
                    viewModel.onClickSignupButton()
                },
                buttonColor = Color(DSTheme.colors.colorAccent)
            )

            Spacer(modifier = Modifier.height(120.dp))
        }
    }

}
