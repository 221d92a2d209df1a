/*
 * Renders the store and takes a purchase from the product list through to the credentials.
 * StoreSection loads the config, Cashfree availability and the products once, then shows a single
 * screen: a force-update notice, a maintenance notice, a spinner, or the banner and product list.
 * Coupon state lives in one Promo shared by every ProductCard and by BuyDialog, so only one
 * product's coupon is open at a time, and the card and the dialog read their price from the same
 * state. BuyDialog pays by QR screenshot or Cashfree and reports through onSuccess. An empty login
 * id leads to a short redirect banner and then the keys screen; otherwise PurchaseSuccessDialog
 * shows the credentials first.
 */
package com.prirelor.buymiaccount.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.prirelor.buymiaccount.MainActivity
import com.prirelor.buymiaccount.models.AppConfig
import com.prirelor.buymiaccount.models.Product
import com.prirelor.buymiaccount.models.User
import com.prirelor.buymiaccount.repository.PaymentRepository
import com.prirelor.buymiaccount.repository.StoreRepository
import com.prirelor.buymiaccount.ui.theme.deepNavy
import com.prirelor.buymiaccount.ui.theme.electricBlue
import com.prirelor.buymiaccount.ui.theme.emeraldGreen
import com.prirelor.buymiaccount.ui.theme.errorRed
import com.prirelor.buymiaccount.ui.theme.golden
import com.prirelor.buymiaccount.ui.theme.surfaceDark
import com.prirelor.buymiaccount.ui.theme.white10
import com.prirelor.buymiaccount.ui.theme.white60
import com.prirelor.buymiaccount.ui.theme.white80
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The coupon of the one product whose promo is open. */
private class Promo(
    val productId: MutableState<String?>,
    val code: MutableState<String>,
    val status: MutableState<String>,
    val price: MutableDoubleState,
    val isApplying: MutableState<Boolean>
) {
    /**
     * A product's promo is open when the shared productId equals its id, so opening another
     * product closes this one.
     */
    fun isOpenFor(product: Product) = productId.value == product.id
    /**
     * A code counts as applied only while its product's promo is open and the status text starts
     * with the ✅ mark. Otherwise the empty string is returned, and that is what is passed on as
     * the coupon code.
     */
    fun appliedCode(product: Product) = if (isOpenFor(product) && status.value.startsWith("✅")) code.value else ""
    /** The product's rupee price, after the coupon where its promo is open. */
    fun rupees(product: Product) = if (isOpenFor(product)) price.doubleValue else product.price
}

/** Rupees for India, else US dollars. */
internal fun priceText(isIndia: Boolean, rupees: Double, usd: Double) =
    if (isIndia) "₹${rupees.toInt()}" else "$${"%.2f".format(usd)}"

/** True when [version] is below [minVersion], compared number by number ("1.9" < "1.10"). */
internal fun isOlderVersion(version: String, minVersion: String): Boolean {
    // Parts that are not numbers count as 0; for example "1.2-beta" becomes [1, 0].
    val a = version.split(".").map { it.toIntOrNull() ?: 0 }
    val b = minVersion.split(".").map { it.toIntOrNull() ?: 0 }
    // Missing trailing parts count as 0, so "1.2" against "1.2.0" finds no difference. The first
    // differing part decides: "1.9" against "1.10" stops at 9 < 10 and returns true.
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        if (x != y) return x < y
    }
    // Equal versions are not older, so force update triggers only below the minimum.
    return false
}

/**
 * The store: app config (notice, maintenance, force update, banners), the products with their
 * badges and coupons, and buying by QR payment or Cashfree.
 */
@Composable
internal fun StoreSection(user: User, isIndia: Boolean, onGoToKeys: () -> Unit) {
    val context = LocalContext.current
    // Null means not loaded and shows the spinner; an empty list shows only the banners.
    var products by remember { mutableStateOf<List<Product>?>(null) }
    var config by remember { mutableStateOf(AppConfig()) }
    var cashfreeEnabled by remember { mutableStateOf(false) }
    var showNotice by remember { mutableStateOf(false) }
    var buying by remember { mutableStateOf<Product?>(null) }
    // Login id, password and order id of a finished purchase; a non-null value shows
    // PurchaseSuccessDialog.
    var purchased by remember { mutableStateOf<Triple<String, String, String>?>(null) }
    // True shows the bottom banner and starts the timed jump to the keys screen.
    var redirecting by remember { mutableStateOf(false) }
    // A new Promo wrapper is built on every recomposition, but each of its fields is a remembered
    // state, so every holder reads and writes the same values.
    val promo = Promo(
        remember { mutableStateOf(null) }, remember { mutableStateOf("") }, remember { mutableStateOf("") },
        remember { mutableDoubleStateOf(0.0) }, remember { mutableStateOf(false) }
    )

    // Runs once on entering composition, in order: the config first so the notice and gates can
    // show, then the Cashfree check, then the products. Cashfree counts as enabled only when the
    // check succeeds and its result has enabled set to true; a failure or a missing key leaves it
    // off. Until getProducts returns, products stays null and the spinner shows.
    LaunchedEffect(Unit) {
        config = StoreRepository.getAppConfig()
        // The notice opens once per load; dismissing it only hides it until the section is
        // composed again.
        showNotice = config.appNoticeEnabled
        cashfreeEnabled = PaymentRepository.checkCashfreeStatus().getOrNull()?.optBoolean("enabled") == true
        products = StoreRepository.getProducts()
    }
    // A newly opened promo starts empty at the product's own price
    LaunchedEffect(promo.productId.value) {
        // Restarts whenever the open product changes, including to null, so switching products
        // discards the old code and status.
        promo.code.value = ""
        promo.status.value = ""
        // The starting price is the product's own rupee price, or 0.0 when no product matches;
        // rupees() does not use this price while no promo is open.
        promo.price.doubleValue = products?.firstOrNull { it.id == promo.productId.value }?.price ?: 0.0
    }
    // Setting redirecting to true starts a 1.5 s wait, then clears the flag and calls onGoToKeys.
    // Leaving composition before then cancels the jump, and setting the flag to false restarts the
    // effect with nothing to do.
    LaunchedEffect(redirecting) {
        if (redirecting) {
            delay(1500)
            redirecting = false
            onGoToKeys()
        }
    }

    // Read once. A null versionName falls back to "1.0" for the force-update comparison.
    val appVersion = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0" }
    Box(modifier = Modifier.fillMaxSize()) {
        // Order matters: force update takes priority over maintenance, and both hide the products
        // even after they have loaded.
        when {
            config.forceUpdateEnabled && isOlderVersion(appVersion, config.forceUpdateMinVersion) ->
                StoreNotice(config.forceUpdateMessage.ifEmpty { "Please update the app to continue." }, "Update Now") {
                    // Opens the configured store URL with whatever app handles ACTION_VIEW for it.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(config.forceUpdateStoreUrl)))
                }
            config.maintenanceEnabled ->
                StoreNotice("🛠 " + config.maintenanceMessage.ifEmpty { "The store is under maintenance." })
            products == null ->
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = golden)
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(config.banners) { banner ->
                    Text(
                        banner, color = deepNavy, fontWeight = FontWeight.Bold,
                        modifier = Modifier.fillMaxWidth().background(golden, RoundedCornerShape(12.dp)).padding(12.dp)
                    )
                }
                // Sold-out products are listed only when the config allows it; their cards show
                // the out-of-stock badge and no coupon or buy buttons.
                items(products.orEmpty().filter { config.showSoldProducts || !it.isSoldOut }) { product ->
                    ProductCard(product, isIndia, promo) { buying = product }
                }
            }
        }

        if (redirecting) {
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).background(surfaceDark, RoundedCornerShape(16.dp)),
                content = DashboardPieces.redirectingToMyKeysRow
            )
        }
    }

    if (showNotice) {
        AlertDialog(
            onDismissRequest = { showNotice = false },
            containerColor = surfaceDark,
            text = { Text(config.appNoticeText, color = white80) },
            confirmButton = {
                Button(
                    onClick = { showNotice = false },
                    colors = ButtonDefaults.buttonColors(containerColor = electricBlue),
                    content = DashboardPieces.gotItGiftLabel
                )
            }
        )
    }

    // Success always closes the buy dialog. An empty miId skips the credentials and runs the
    // redirect banner instead; otherwise the three values are kept for the success dialog.
    buying?.let { product ->
        BuyDialog(
            user, product, isIndia, promo, cashfreeEnabled,
            onSuccess = { miId, miPass, orderId ->
                buying = null
                if (miId.isEmpty()) redirecting = true else purchased = Triple(miId, miPass, orderId)
            },
            onDismiss = { buying = null }
        )
    }

    purchased?.let { (miId, miPass, orderId) ->
        PurchaseSuccessDialog(miId, miPass, orderId) {
            purchased = null
            onGoToKeys()
        }
    }
}

/**
 * Without an action label no button is drawn, so the maintenance notice offers nothing to tap;
 * onAction defaults to doing nothing.
 */
@Composable
private fun StoreNotice(message: String, action: String? = null, onAction: () -> Unit = {}) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp).background(surfaceDark, RoundedCornerShape(20.dp)).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, color = Color.White, fontSize = 16.sp)
        if (action != null) {
            Button(onClick = onAction, modifier = Modifier.padding(top = 16.dp), colors = ButtonDefaults.buttonColors(containerColor = electricBlue)) {
                Text(action, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * The price reads through Promo, so an applied coupon changes the price only on the card whose
 * promo is open. The coupon and Buy Now buttons are hidden for sold-out products. The coupon
 * button hands this product's id to SetActivePromoFromItem, which is built on the shared
 * productId, and the coupon field appears under the card only while this product's promo is open.
 */
@Composable
private fun ProductCard(product: Product, isIndia: Boolean, promo: Promo, onBuy: () -> Unit) {
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxWidth().background(surfaceDark, RoundedCornerShape(20.dp)).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(product.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Box(modifier = Modifier.background(if (product.isSoldOut) white10 else emeraldGreen.copy(alpha = 0.15f), RoundedCornerShape(50))) {
                if (product.isSoldOut) DashboardPieces.outOfStockBadge() else DashboardPieces.workingBadge()
            }
        }
        Text(product.description, color = white60, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(priceText(isIndia, promo.rupees(product), product.priceUsd), color = golden, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            if (!product.isSoldOut) {
                TextButton(onClick = { SetActivePromoFromItem(promo.productId)(product.id) }) { Text("🎟 Coupon", color = white80) }
                Button(onClick = onBuy, colors = ButtonDefaults.buttonColors(containerColor = electricBlue)) { Text("Buy Now") }
            }
        }
        if (promo.isOpenFor(product)) CouponField(product, isIndia, promo, scope)
    }
}

/**
 * Typed codes are uppercased as they are entered, so the code is always uppercase whatever the
 * keyboard sends.
 */
@Composable
private fun CouponField(product: Product, isIndia: Boolean, promo: Promo, scope: CoroutineScope) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = promo.code.value, onValueChange = { promo.code.value = it.uppercase() },
            label = DashboardPieces.couponCodeLabel, singleLine = true,
            modifier = Modifier.weight(1f).padding(end = 8.dp), colors = fieldColors()
        )
        // Apply sets isApplying before launching, so it cannot be tapped again while a request is
        // running; it is also disabled for a blank code. applyPromoCodeAction receives the code,
        // price, status and isApplying states, not their values.
        Button(
            onClick = {
                promo.isApplying.value = true
                scope.launch { applyPromoCodeAction(promo.code, product, isIndia, promo.price, promo.status, promo.isApplying) }
            },
            enabled = !promo.isApplying.value && promo.code.value.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = emeraldGreen)
        ) { Text("Apply") }
    }
    // An empty status hides this line, and the status is cleared whenever the open product
    // changes. Status text starting with ✅ is drawn green and anything else red.
    if (promo.status.value.isNotEmpty()) {
        Text(promo.status.value, color = if (promo.status.value.startsWith("✅")) emeraldGreen else errorRed, fontSize = 12.sp)
    }
}

/**
 * The gateway choice is local to the dialog and defaults to QR; Cashfree is offered only when it
 * is enabled. The amount shown and the coupon code sent both come from Promo, so applying a coupon
 * inside the dialog updates the price at once, and the same coupon is open on the product card.
 */
@Composable
private fun BuyDialog(
    user: User, product: Product, isIndia: Boolean, promo: Promo, cashfreeEnabled: Boolean,
    onSuccess: (String, String, String) -> Unit, onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isSubmitting = remember { mutableStateOf(false) }
    val selectedGatewayKey = remember { mutableStateOf("QR") }
    val screenshotFile = remember { mutableStateOf<File?>(null) }
    val pendingOrderId = remember { mutableStateOf<String?>(null) }
    // GetContent gives null when the picker is cancelled; nothing changes then, and any earlier
    // screenshot stays selected.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { saveScreenshotAction(context, uri, screenshotFile) }
    }
    // The Cashfree result is forwarded to MainActivity.onCashfreeResult if one is set. A missing
    // intent counts as a failure with an empty order id and the message "Payment cancelled".
    val cashfreeLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        MainActivity.onCashfreeResult?.invoke(
            data?.getBooleanExtra("result_success", false) == true,
            data?.getStringExtra("result_order_id") ?: "",
            data?.getStringExtra("result_message") ?: "Payment cancelled"
        )
    }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().background(surfaceDark, RoundedCornerShape(24.dp)).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(product.name, color = golden, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss, content = DashboardPieces.redCloseIcon)
            }
            Text("Amount: ${priceText(isIndia, promo.rupees(product), product.priceUsd)}", color = Color.White, fontSize = 16.sp)
            if (promo.isOpenFor(product)) {
                CouponField(product, isIndia, promo, scope)
            } else {
                TextButton(onClick = { SetActivePromoFromSection(promo.productId)(product.id) }) { Text("Have a coupon code?", color = white80) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = selectedGatewayKey.value == "QR", onClick = { selectedGatewayKey.value = "QR" }, label = { Text("QR Payment") })
                if (cashfreeEnabled) {
                    FilterChip(selected = selectedGatewayKey.value == "CASHFREE", onClick = { selectedGatewayKey.value = "CASHFREE" }, label = { Text("Cashfree") })
                }
            }
            // Computed on each recomposition, so the code sent is the one applied at the moment of
            // the tap.
            val couponCode = promo.appliedCode(product)
            if (selectedGatewayKey.value == "QR") {
                Text("Pay with any UPI app, then upload the payment screenshot.", color = white60, fontSize = 13.sp)
                OutlinedButton(onClick = { imagePicker.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
                    Text(if (screenshotFile.value == null) "Select Screenshot" else "Screenshot Selected ✓", color = Color.White)
                }
                // The lambda runs in SubmitButton's coroutine after isSubmitting has been set, and
                // the same isSubmitting state is passed on to the payment call.
                SubmitButton("Submit Payment", isSubmitting) {
                    submitPayment(user, context, product, couponCode, onSuccess, isSubmitting, selectedGatewayKey, screenshotFile)
                }
            } else {
                SubmitButton("Pay with Cashfree", isSubmitting) {
                    // The Cashfree path needs the result launcher and the dialog's scope, because
                    // its result arrives later through cashfreeLauncher instead of from this call.
                    createCashfreeOrderAction(user, product, couponCode, context, cashfreeLauncher, scope, onSuccess, onDismiss, isSubmitting, pendingOrderId)
                }
            }
        }
    }
}

/**
 * Sets isSubmitting before launching, so the button is disabled and shows a spinner from the first
 * tap. It never clears the flag itself and leaves that to the action.
 */
@Composable
private fun SubmitButton(text: String, isSubmitting: MutableState<Boolean>, action: suspend () -> Unit) {
    val scope = rememberCoroutineScope()
    Button(
        onClick = {
            isSubmitting.value = true
            scope.launch { action() }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isSubmitting.value,
        colors = ButtonDefaults.buttonColors(containerColor = electricBlue)
    ) {
        if (isSubmitting.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
        else Text(text, fontWeight = FontWeight.Bold)
    }
}

/** The credentials of a paid order, over falling particles. */
@Composable
private fun PurchaseSuccessDialog(miId: String, miPass: String, orderId: String, onGoToKeys: () -> Unit) {
    // Forty particles with random values, created once for the dialog's lifetime, so they keep
    // their places across recompositions.
    val particles = remember {
        List(40) {
            ParticleData(
                Random.nextFloat(), Random.nextFloat(), listOf(golden, emeraldGreen, electricBlue, errorRed).random(),
                3f + Random.nextFloat() * 6f, 0.4f + Random.nextFloat() * 0.6f
            )
        }
    }
    // fall runs linearly from 0 to 1 every 4 s and then restarts, and it drives every redraw of
    // the canvas.
    val fall by rememberInfiniteTransition(label = "particles").animateFloat(
        0f, 1f, infiniteRepeatable(tween(4000, easing = LinearEasing)), label = "fall"
    )
    // An outside tap counts as going to the keys, the same as the button.
    Dialog(onDismissRequest = onGoToKeys) {
        Box(modifier = Modifier.background(surfaceDark, RoundedCornerShape(24.dp))) {
            Canvas(modifier = Modifier.matchParentSize()) {
                // x and y are fractions of the canvas, and size is the radius in pixels. Each
                // frame y is shifted by fall × speed and wrapped with % 1f, so a particle that
                // leaves the bottom comes back at the top. For example, y 0.8, speed 0.5 and fall
                // 0.6 give 1.1 % 1 = 0.1, near the top.
                particles.forEach { p ->
                    drawCircle(p.color, p.size, Offset(p.x * size.width, (p.y + fall * p.speed) % 1f * size.height))
                }
            }
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("🎉 Payment Successful!", color = golden, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text("Order $orderId", color = white60, fontSize = 12.sp)
                Text("Login ID: $miId", color = Color.White, fontSize = 16.sp)
                Text("Password: $miPass", color = Color.White, fontSize = 16.sp)
                Button(
                    onClick = onGoToKeys, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = golden),
                    content = DashboardPieces.goToMyKeysLabel
                )
            }
        }
    }
}
