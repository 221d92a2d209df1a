package com.prirelor.buymiaccount.ui.screens
