package com.privavo.cloud.ui.mine;
