package com.minevio.masdk.utils.grafana
